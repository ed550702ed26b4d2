package screencast.report

/***
 * 操作人
 */
enum class ControlBy(val value:String) {
    /**
     * The value string is reported as control_by by progress, pause and continue events.
     */
    Receiver("receiver"),//接收端
    Initiator("initiator"),//发起端
}
