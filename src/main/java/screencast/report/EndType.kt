/*
 * Ways a screencast ends, each mapped to its report string.
 */
package screencast.report

enum class EndType(val value:String) {
    ClickEnd("click_end"),//点击“结束投屏”
    Disconnect("disconnect"),//断开连接
}
