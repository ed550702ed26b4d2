/*
 * Casting protocols whose strings fill the screencast_type report field.
 */
package screencast.report

enum class ScreenCastType(val value:String) {
    DLNA("DLNA"),
    ByteLink("ByteLink"),
}
