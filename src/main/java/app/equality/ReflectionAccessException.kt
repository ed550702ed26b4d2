package app.equality

/**
 * Wraps an [IllegalAccessException].
 */
internal class ReflectionAccessException(cause: IllegalAccessException) : Exception(cause)
