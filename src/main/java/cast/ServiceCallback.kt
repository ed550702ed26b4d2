package cast

/**
 * Clients are identified by an Int here, not a String key.
 */
interface PlayerCallback {
    fun onStart(clientMac: Int)

    fun onStop(clientMac: Int)

    fun onError(errorType: Int, subType: Int, reason: String?)
}
