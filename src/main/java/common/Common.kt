package common

/**
 * Marker interface with a shared default implementation.
 */
interface Common {

    /**
     * Stateless shared instance for callers that need some Common.
     */
    object Default : Common
}
