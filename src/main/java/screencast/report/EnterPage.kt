/*
 * Entry pages whose strings fill enter_from and decide is_screencasting.
 */
package screencast.report

/***
 * 进入APP的页面
 */
enum class EnterPage(val value:String){
    HomePage("homepage"),
    CastPage("screencast_page"),//投屏页
}
