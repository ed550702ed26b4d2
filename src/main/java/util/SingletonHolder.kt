package util

/** Lazy, thread-safe single instance made by [create]; the first parameter wins. */
abstract class SingletonHolder<P, T> {
    @Volatile
    private var single: T? = null

    abstract fun create(param: P): T

    fun getInstance(param: P): T =
        single ?: synchronized(this) { single ?: create(param).also { single = it } }
}
