/*
 * Runs as a single Robolectric test with native graphics. It launches CastActivity from the
 * package's launcher intent, prints the visible texts and renders the window into a PNG.
 */
package com.cyvarel.cast

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (not part of the test run): starts the manifest's launcher activity under
 * Robolectric, prints the texts the screen shows and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CastStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Used when the manifest declares no launcher entry; it names CastActivity directly.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setClassName(context, CastActivity::class.java.name)
        val activity = Robolectric.buildActivity(CastActivity::class.java, launch).setup().get()
        // Lets posted startup work, such as fragment navigation, run before the views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Screen of ${activity.javaClass.simpleName}:")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
        // The decor view is measured and laid out at exactly 1280×720 so that it fills the bitmap
        // it is drawn into.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1280, 720)
        root.draw(Canvas(bitmap))
        // The path can be overridden with the screenshot system property.
        val file = File(System.getProperty("screenshot", "target/screenshot.png"))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Returning here on an invisible or gone view also skips its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
