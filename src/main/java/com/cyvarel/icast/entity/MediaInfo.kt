package com.cyvarel.icast.entity

/**
 * Title: MediaInfo
 *
 * Description: 用于存放媒体信息
 *
 */
data class MediaInfo(
    val mediaName: String,
) {
}
