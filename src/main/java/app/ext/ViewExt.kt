package app.ext

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Takes the view off screen once its content is no longer needed: SessionView calls it on the cover
 * once the video has a size and on the state view when buffering ends. ui.LayoutRefresher.refresh
 * is the counterpart that shows a view after its text was set.
 */
fun View.refresh() {
    gone()
}
