package com.cyvarel.icast.entity

/**
 * Title: ServerInfo
 *
 * Description: 服务信息类
 *
 */
data class ServerInfo(
    val serverId: Int,
) {

}
