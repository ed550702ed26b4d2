/*
 * Holds one session's ids and controllers plus mutable fields that start as "invalid", -1 or null
 * until set. EzSessionInfo copies these fields, and as body properties they are outside equals,
 * hashCode and copy.
 */
package com.cyvarel.icast.entity

import a6.MirrorController
import a6.ProtocolController

/**
 * Session info
 */
data class SessionInfo(
    val serviceId: Int,
    val sessionKey: String,
    val protocolController: ProtocolController,
    val mirrorController: MirrorController
) {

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
}
