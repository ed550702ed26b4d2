package app.gardalor

/**
 * Holds two fixed host names; getServerHosts returns this array itself, not a copy.
 */
object ServerHosts {
    private val SERVER_HOSTS = arrayOf(
        "tnc0-aliec2.zijieapi.com",
        "tnc0-alisc1.zijieapi.com",
    )

    fun getServerHosts(): Array<String> = SERVER_HOSTS
}
