/*
 * Formats a speed value as a plain integer and inserts it into the b_speed_prefix string resource
 * from the app context.
 */
package app.utils

import app.context.AppContextProvider
import com.cyvarel.common.R
import java.text.DecimalFormat

object SpeedFormatter {
    fun formatSpeed(size: Long): String {
        val df = DecimalFormat("0")
        val context = AppContextProvider.getContext()
        return context.resources.getString(R.string.b_speed_prefix, df.format(size))
    }
}
