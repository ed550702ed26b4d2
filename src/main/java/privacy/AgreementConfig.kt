package privacy

/** Addresses of the agreements shown on the home screen. */
object AgreementConfig {
    /**
     * Address of the sensitive-permissions agreement, or null where this build has none (then the
     * home screen shows the user agreement and the privacy policy).
     */
    fun getSensitiveUrl(): String? = null
}
