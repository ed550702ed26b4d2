/*
 * Holds a session key and a client ID, plus optional attached CastInfo.
 */
package com.cyvarel.gardalor.entity

import com.zaltatro.cast.common.sink.CastInfo

data class ByteInfo(
    val sessionKey: String,
    var clientId: String
) {
    var castInfo: CastInfo? = null
}
