/*
 * Kinds of cast content; each string fills play_type in reports.
 */
package screencast.report

enum class PlayType(val value:String) {
    Live("live_stream"),
    Video("video"),
    Mirror("mirror"),
}
