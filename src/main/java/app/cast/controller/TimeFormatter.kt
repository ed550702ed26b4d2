/*
 * Turns millisecond positions into clock strings such as "01:05" or "1:02:05", using the default
 * locale. Milliseconds are truncated to whole seconds, and hours are not wrapped at 24.
 */
package app.cast.controller

import java.util.Formatter
import java.util.Locale

object TimeFormatter {
    /**
     * The hours field appears whenever the duration is at least one hour, so the position matches
     * the duration's layout; e.g. (65_000, 3_700_000) gives 65 s, which is 0 h, 1 min, 5 s, so
     * "0:01:05".
     */
    fun formatTimeWithDuration(currentMs: Int, durationMs: Int): String {
        val containsHours = durationMs / 3600_000 > 0

        var sec = currentMs / 1000
        val seconds = sec % 60
        val minutes = (sec / 60) % 60
        val hours = sec / 3600

        val sb = StringBuilder()
        val formatter = Formatter(sb, Locale.getDefault())
        return if (hours > 0 || containsHours) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * Hours show only when the value itself reaches one; e.g. 3_725_000 gives 3725 s, which is
     * "1:02:05", and 65_000 gives "01:05".
     */
    fun formatTime(currentMs: Int): String {
        var sec = currentMs / 1000
        val seconds = sec % 60
        val minutes = (sec / 60) % 60
        val hours = sec / 3600

        val sb = StringBuilder()
        val formatter = Formatter(sb, Locale.getDefault())
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }
}
