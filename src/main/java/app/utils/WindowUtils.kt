/*
 * Adds the fullscreen window flag to an activity's window, hiding the status bar.
 */
package app.utils

import android.app.Activity
import android.view.WindowManager

/**
 * 应用窗口相关工具
 *
 */

object WindowUtils {
    fun setFullScreen(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
