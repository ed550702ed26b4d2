package app.gardalor

import a6.MirrorController
import a6.ProtocolController

import com.cyvarel.gardalor.entity.ByteInfo
import com.cyvarel.icast.entity.SessionInfo

/**
 * Converts an SDK ByteInfo into a SessionInfo: it carries over the session key and the two
 * controllers, and when a CastInfo is present it translates the numeric codes and copies the media
 * metadata.
 */
object SessionInfoFactory {
    fun buildSessionInfo(
        byteInfo: ByteInfo,
        protocolController: ProtocolController,
        mirrorController: MirrorController,
    ): SessionInfo {
        val sessionInfo = SessionInfo(
            1, byteInfo.sessionKey, protocolController, mirrorController
        )

        val castInfo = byteInfo.castInfo
        // Without a CastInfo only the constructor fields are set; protocol, mode, mime type, url
        // and metadata keep their SessionInfo defaults.
        if (castInfo != null) {
            when (castInfo.protocol) {
                0 -> sessionInfo.protocol = "Airplay"
                1 -> sessionInfo.protocol = "DLNA"
                2 -> sessionInfo.protocol = "BDLink"
                3 -> sessionInfo.protocol = "Bytelink"
                4 -> sessionInfo.protocol = "Lelink"
                else -> sessionInfo.protocol = "Unknown"
            }
            // castType 1 and 2 are swapped to mode 2 and 1; any other value becomes -1.
            when (castInfo.castType) {
                1 -> sessionInfo.mMode = 2
                2 -> sessionInfo.mMode = 1
                else -> sessionInfo.mMode = -1
            }
            // Two ranges of codes fold together: 0 and 102 give 1, 1 and 101 give 2, 2 and 103
            // give 3. For example, 101 becomes 2, and 5 becomes -1.
            when (castInfo.mimeType) {
                0 -> sessionInfo.mMimeType = 1
                1 -> sessionInfo.mMimeType = 2
                2 -> sessionInfo.mMimeType = 3
                101 -> sessionInfo.mMimeType = 2
                102 -> sessionInfo.mMimeType = 1
                103 -> sessionInfo.mMimeType = 3
                else -> sessionInfo.mMimeType = -1
            }
            sessionInfo.url = castInfo.url
            sessionInfo.mediaTitle = castInfo.mediaTitle
            sessionInfo.mediaArtist = castInfo.mediaArtist
            sessionInfo.mediaAlbum = castInfo.mediaAlbum
            sessionInfo.mediaAlbumUrl = castInfo.mediaAlbumUrl
        }
        return sessionInfo
    }
}
