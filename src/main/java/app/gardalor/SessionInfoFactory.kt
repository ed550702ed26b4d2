package app.gardalor

import controller.MirrorController
import controller.ProtocolController

import com.cyvarel.gardalor.entity.ByteInfo
import com.cyvarel.icast.entity.SessionInfo

object SessionInfoFactory {
    /**
     * The first SessionInfo argument is always 1. Cast fields are copied only when castInfo is not
     * null.
     */
    fun buildSessionInfo(
        byteInfo: ByteInfo,
        protocolController: ProtocolController,
        mirrorController: MirrorController,
    ): SessionInfo {
        val sessionInfo = SessionInfo(
            1, byteInfo.sessionKey, protocolController, mirrorController
        )

        val castInfo = byteInfo.castInfo
        if (castInfo != null) {
            // Protocol codes 0 to 4 map to names. Any other code becomes "Unknown".
            when (castInfo.protocol) {
                0 -> sessionInfo.setProtocol("Airplay")
                1 -> sessionInfo.setProtocol("DLNA")
                2 -> sessionInfo.setProtocol("BDLink")
                3 -> sessionInfo.setProtocol("Bytelink")
                4 -> sessionInfo.setProtocol("Lelink")
                else -> sessionInfo.setProtocol("Unknown")
            }
            // castType 1 and 2 swap, giving mode 2 and 1. Any other value gives -1.
            when (castInfo.castType) {
                1 -> sessionInfo.setMMode(2)
                2 -> sessionInfo.setMMode(1)
                else -> sessionInfo.setMMode(-1)
            }
            // mimeType 0, 1, 2 give 1, 2, 3, while 101, 102, 103 give 2, 1, 3. So 101 matches 1,
            // and 102 matches 0.
            when (castInfo.mimeType) {
                0 -> sessionInfo.setMMimeType(1)
                1 -> sessionInfo.setMMimeType(2)
                2 -> sessionInfo.setMMimeType(3)
                101 -> sessionInfo.setMMimeType(2)
                102 -> sessionInfo.setMMimeType(1)
                103 -> sessionInfo.setMMimeType(3)
                else -> sessionInfo.setMMimeType(-1)
            }
            sessionInfo.setUrl(castInfo.url)
            sessionInfo.setMediaTitle(castInfo.mediaTitle)
            sessionInfo.setMediaArtist(castInfo.mediaArtist)
            sessionInfo.setMediaAlbum(castInfo.mediaAlbum)
            sessionInfo.setMediaAlbumUrl(castInfo.mediaAlbumUrl)
        }
        return sessionInfo
    }
}
