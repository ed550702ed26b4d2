package ui

import android.view.View
import app.ext.visible

/**
 * Shows a view after its content was set (the cover's and state view's showConnecting/showLoading).
 */
object LayoutRefresher {
    fun refresh(view: View) {
        view.visible()
    }
}
