/*
 * Holds one cast session: fixed ids and controllers, plus mutable protocol, mode, MIME and media
 * fields taken from a SessionInfo by convert2EzSessionInfo and later by update. The is* predicates
 * classify the session from those fields, and on a fresh instance every one of them returns false.
 */
package com.cyvarel.easycast.entity

import a6.MirrorController
import a6.ProtocolController
import com.cyvarel.icast.entity.SessionInfo

/**
 * Easy cast session info
 */
data class EzSessionInfo(
    val serviceId: Int,
    val sessionKey: String,
    val protocolController: ProtocolController,
    val mirrorController: MirrorController
) {

    companion object {
        private const val TAG = "EzSessionInfo"

        /**
         * The body vars are set in apply because copy(), equals() and hashCode() use only
         * constructor properties, so any new body field must be copied here and in update.
         */
        fun convert2EzSessionInfo(sessionInfo: SessionInfo): EzSessionInfo {
            return EzSessionInfo(
                sessionInfo.serviceId,
                sessionInfo.sessionKey,
                sessionInfo.protocolController,
                sessionInfo.mirrorController
            ).apply {
                protocol = sessionInfo.protocol
                mMode = sessionInfo.mMode
                mMimeType = sessionInfo.mMimeType
                url = sessionInfo.url
                mediaTitle = sessionInfo.mediaTitle
                mediaArtist = sessionInfo.mediaArtist
                mediaAlbum = sessionInfo.mediaAlbum
                mediaAlbumUrl = sessionInfo.mediaAlbumUrl
            }
        }
    }

    ////////////////////////////////////////////////////////
    ////////////////////// variables
    ////////////////////////////////////////////////////////

    /**
     *      Bytelink
     *      DLNA
     *
     */
    var protocol: String = "invalid"

    var url: String? = null

    /**
     *      MIRROR_MODE
     *      PUSH_MODE
     */
    var mMode: Int = -1

    var mMimeType: Int = -1

    var mediaTitle: String? = null

    var mediaArtist: String? = null

    var mediaAlbum: String? = null

    var mediaAlbumUrl : String? = null


    ////////////////////////////////////////////////////////
    ////////////////////// functions
    ////////////////////////////////////////////////////////
    fun update(sessionInfo: SessionInfo) {
        // Overwrites all eight body fields even with null, so a SessionInfo without a url clears
        // the stored one, while the ids and controllers stay as constructed.
        this.protocol = sessionInfo.protocol
        this.mMode = sessionInfo.mMode
        this.mMimeType = sessionInfo.mMimeType
        this.url = sessionInfo.url
        this.mediaTitle = sessionInfo.mediaTitle
        this.mediaArtist = sessionInfo.mediaArtist
        this.mediaAlbum = sessionInfo.mediaAlbum
        this.mediaAlbumUrl = sessionInfo.mediaAlbumUrl
    }

    fun isByteLinkProtocol(): Boolean {
        return protocol == "Bytelink"
    }

    fun isDLNAProtocol(): Boolean {
        return protocol == "DLNA"
    }

    fun isMirrorMode(): Boolean {
        // Only 1 means mirror and only 2 means push; -1 or any other value is neither.
        return mMode == 1
    }

    fun isPushMode(): Boolean {
        return mMode == 2
    }

    fun isPico(): Boolean {
        return if(protocol == "Bytelink") {
            true
        } else if(url?.contains("rtmp://") == true) {
            true
        } else {
            false
        }
    }

    /**
     * 支持的mime
     */
    fun isSupportedMimeType(): Boolean {
        // Only 1 counts as supported, and the default -1 does not.
        return mMimeType == 1
    }

}
