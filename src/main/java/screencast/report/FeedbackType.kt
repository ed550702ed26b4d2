package screencast.report

/**
 * The value string is reported as feedback_type by both feedback events.
 */
enum class FeedbackType(val value:String) {
    SearchFail("search_fail"),//无法搜索到设备
    UnableToConnect("unable_to_connect"),//无法连接设备
    Interrupt("interrupt"),//投屏被打断
    AbnormalScene("abnormal_scene"),//投屏后显示场景异常
    PlayLag("play_lag"),//播放卡顿
    Other("other"),//其他
}
