package cast

/**
 * State of the cast services; each call names its service by serviceId.
 */
interface ServiceCallback {
    fun onStart(serviceId: Int)

    fun onStop(serviceId: Int)

    fun onError(serviceId: Int, type: Int, message: String?)
}
