/*
 * Hosts a SurfaceView child and hands its sizing to a DisplayMode controller. The controller gets
 * mode 3 and this container when the layout is built. setDisplaySize binds the first SurfaceView
 * child and passes the content size. onSizeChanged asks the controller to reapply after the
 * container resizes. If no SurfaceView child exists yet, setDisplaySize only passes the size.
 */
package com.cyvarel.cast.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.widget.FrameLayout
import app.display.DisplayMode
import logging.Logger

/**
 * <pre>
 *     description : 处理 Surface 的显示模式
 * </pre>
 */
class DisplayFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val displayController = DisplayMode()

    init {
        displayController.setDisplayMode(3)
        displayController.setContainerView(this)
    }

    fun setDisplaySize(videoWidth: Int, videoHeight: Int) {
        Logger.e(TAG, "setDisplaySize: called, videoWidth = $videoWidth, videoHeight = $videoHeight")

        // 找到 surfaceView 并绑定
        for (i in 0 until childCount) {
            // The SurfaceView is searched for again on every call, so a surface added after
            // construction is still found.
            val child = getChildAt(i)
            if (child is SurfaceView) {
                displayController.setDisplayView(child)
                Logger.e(TAG, "setDisplaySize: called, do bindDisplayView")
                // Only the first SurfaceView child is bound; any later ones are ignored.
                break
            }
        }
        Logger.e(TAG, "setDisplaySize: called, do setVideoSize")
        displayController.setContentSize(videoWidth, videoHeight)
    }

    /**
     * Uses the same first-match search as setDisplaySize, and returns null when there is no
     * SurfaceView child.
     */
    fun getSurfaceView(): SurfaceView? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is SurfaceView) {
                return child
            }
        }
        return null
    }

    /**
     * 显示视图变化
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Logger.e(TAG, "onSizeChanged: called, w = $w, h = $h, oldw = $oldw, oldh = $oldh")
        // A change in the container size means the surface placement must be recomputed, so the
        // controller is asked to apply again.
        displayController.scheduleApply()
    }

    /**
     * 设置显示模式
     */
    fun setDisplayModeParam(displayModeParam: Int) {
        Logger.e(TAG, "setDisplayModeParam: called, displayModeParam = $displayModeParam")
        displayController.setDisplayMode(displayModeParam)
    }

    companion object {
        private const val TAG = "DisplayFrameLayout"
    }
}
