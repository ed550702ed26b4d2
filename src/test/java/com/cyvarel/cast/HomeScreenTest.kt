/*
 * Robolectric tests of CastActivity's home screen: the generated and stored cast name, the network
 * text, a one-time location request, the agreement links, the exit dialog and a capture extra that
 * works only in debuggable builds. Each test starts with a cleared DataStore and cleared analytics
 * events. launch records every controller so that @After can destroy whatever is still alive.
 * store runs suspend DataStore blocks on a worker thread while turning the main looper, because
 * the app's edits need the main dispatcher and would hang if the test thread simply blocked.
 * idleUntil polls for results that arrive from DataStore threads.
 */
package com.cyvarel.cast

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.navigation.findNavController
import analytics.AnalyticsService
import app.datastore.AppConfigData
import com.cyvarel.cast.dialog.OtherProblemDialog
import com.cyvarel.cast.dialog.StatementDialog
import com.cyvarel.common.dialog.SimpleDialog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clearStoredName() {
        // AppConfigData keeps one DataStore for the whole JVM, so each test starts from no name.
        store { with(AppConfigData) { app.appDataStore.edit { it.clear() } } }
        // Cleared so that events() sees only this test's analytics.
        AnalyticsService.clearEvents()
    }

    private val launched = mutableListOf<ActivityController<CastActivity>>()

    /** Ends the activities, so their ViewModels stop collecting the JVM-wide DataStore. */
    @After
    fun destroyActivities() {
        // Skips activities that a test has already destroyed itself.
        launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        idle()
    }

    private fun launch(intent: Intent? = null): ActivityController<CastActivity> {
        val controller = if (intent == null) Robolectric.buildActivity(CastActivity::class.java)
        else Robolectric.buildActivity(CastActivity::class.java, intent)
        launched.add(controller)
        // The idle after setup runs posted startup work before the test reads any views.
        return controller.setup().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs DataStore work off the main thread while the main looper keeps turning (the app's own
     *  DataStore edits run their transform on the main dispatcher). */
    private fun <T> store(block: suspend () -> T): T {
        // Written by the worker and read only after isAlive reports it finished, and thread
        // termination makes the write visible.
        var result: Result<T>? = null
        // runCatching keeps an exception from the block, so getOrThrow rethrows it on the test
        // thread instead of losing it in the worker.
        val worker = thread { result = runCatching { runBlocking { block() } } }
        while (worker.isAlive) {
            idle()
            Thread.sleep(10)
        }
        return result!!.getOrThrow()
    }

    /** Waits for DataStore work (on its own threads) to reach the main thread. */
    private fun idleUntil(condition: () -> Boolean) {
        // Gives up after 10 s without failing; the assertion after each call reports the failure.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }

    private fun CastActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * Depth-first search that includes the view itself when it matches.
     */
    private fun View.findAll(pred: (View) -> Boolean): List<View> =
        (if (pred(this)) listOf(this) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findAll(pred) } } ?: emptyList())

    private fun Dialog.click(label: String) {
        // single() fails if no view or more than one view carries the label.
        window!!.decorView.findAll { it is TextView && it.text.toString() == label }.single().performClick()
        idle()
    }

    private fun Dialog.loadedUrl(): String? =
        shadowOf(window!!.decorView.findAll { it is WebView }.single() as WebView).lastLoadedUrl

    private fun events() = AnalyticsService.sentEvents().map { it.name }

    @Test
    fun launcherOpensHomeAndFirstStartStoresGeneratedName() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = launch(launcher).get()
        assertEquals(R.id.home_fragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)

        // The name is generated asynchronously, so the test waits until it is shown.
        idleUntil { activity.text(R.id.tv_cast_name).isNotEmpty() }
        val shown = activity.text(R.id.tv_cast_name)
        assertTrue(shown, Regex("Acme Screen [A-Z0-9]{2}").matches(shown))
        // The name is shown before its save ends; wait for the store to hold it.
        var stored = ""
        // The flow is read afresh on each poll, because saving ends after the name is displayed.
        idleUntil { stored = store { AppConfigData.getCastNameFlow().first() }; stored == shown }
        assertEquals(shown, stored)
        idleUntil { "show_homepage" in events() }
        assertEquals(shown, AnalyticsService.sentEvents().first { it.name == "show_homepage" }.params.getString("tv_device_name"))

        // A later start shows what is stored, not a new name.
        store { AppConfigData.saveCastName("Living Room") }
        // The name is stored before this second launch, so it must appear instead of a new
        // generated one.
        val later = launch().get()
        idleUntil { later.text(R.id.tv_cast_name) == "Living Room" }
        assertEquals("Living Room", later.text(R.id.tv_cast_name))
    }

    @Test
    fun networkTextFollowsTheNetworkListener() {
        val activity = launch().get()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        // Calls every callback registered with the shadow, as the system would, then idles so the
        // text updates.
        fun fire(available: Boolean) {
            shadowOf(cm).networkCallbacks.forEach { if (available) it.onAvailable(network) else it.onLost(network) }
            idle()
        }
        fun info(type: Int, connected: Boolean) = ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            type, 0, true, if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        )

        // A connected ethernet network gives the wired text.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, info(ConnectivityManager.TYPE_ETHERNET, true))
        fire(true)
        assertEquals("Wired network", activity.text(R.id.tv_wifi_name))

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, info(ConnectivityManager.TYPE_ETHERNET, false))
        // Wi-Fi without location permission gives a prompt; after the grant and an SSID are set,
        // the SSID itself is shown.
        shadowOf(cm).setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, true))
        fire(true)
        assertEquals("Allow location access to show the Wi-Fi name", activity.text(R.id.tv_wifi_name))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val wifiInfo: WifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID("HomeNet")
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifiInfo)
        fire(true)
        assertEquals("HomeNet", activity.text(R.id.tv_wifi_name))

        // onLost gives the disconnected text.
        fire(false)
        assertEquals("Not connected", activity.text(R.id.tv_wifi_name))
    }

    @Test
    fun locationPermissionIsAskedOncePerInstall() {
        val first = launch()
        assertTrue(shadowOf(first.get()).lastRequestedPermission.requestedPermissions
            .contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Destroyed here, so @After skips it; the second launch makes no request, so having asked
        // once is remembered beyond this activity.
        first.pause().stop().destroy()

        assertNull(shadowOf(launch().get()).lastRequestedPermission)
    }

    @Test
    fun agreementLinksOpenStatementDialogByDpadAndTouch() {
        val activity = launch().get()
        val links = activity.requireViewById<TextView>(R.id.tv_agreements)
        assertEquals("By using this app you agree to the User Agreement and the Privacy Policy", links.text.toString())

        // After focus, one DPAD_RIGHT selects the first link and the centre down and up open its
        // dialog.
        links.requestFocus()
        links.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        links.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        links.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        idle()
        val byKey = ShadowDialog.getLatestDialog()
        assertTrue(byKey is StatementDialog && byKey.isShowing)
        assertEquals("https://docs.example/agreement/user_agreement_zh.html", byKey.loadedUrl())
        byKey.dismiss()

        // Touch the middle of "Privacy Policy".
        val offset = links.text.indexOf("Privacy Policy") + 3
        val layout = links.layout
        val line = layout.getLineForOffset(offset)
        val x = layout.getPrimaryHorizontal(offset) + links.totalPaddingLeft + 1f
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + links.totalPaddingTop
        val now = SystemClock.uptimeMillis()
        links.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        links.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
        val byTouch = ShadowDialog.getLatestDialog()
        // Each link opens a new dialog instance rather than reusing the dismissed one.
        assertTrue(byTouch !== byKey && byTouch is StatementDialog && byTouch.isShowing)
        assertEquals("https://docs.example/agreement/privacy_zh.html", byTouch.loadedUrl())
    }

    @Test
    fun backOpensExitDialogStayKeepsExitFinishes() {
        val activity = launch().get()

        // Back goes through the dispatcher, as a system back press would.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val first = ShadowDialog.getLatestDialog() as SimpleDialog
        first.click("Stay")
        assertFalse(first.isShowing)
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as SimpleDialog).click("Exit")
        assertTrue(activity.isFinishing)
        // Each round logs one show and one click, in that order.
        assertEquals(
            listOf("show_exit_app_popup", "click_exit_app_popup", "show_exit_app_popup", "click_exit_app_popup"),
            events().filter { it.contains("exit_app") }
        )
    }

    @Test
    fun captureExtraOpensNamedDialogOnlyInDebuggableBuilds() {
        val intent = Intent(app, CastActivity::class.java).putExtra("pico_capture_dialog", "other_problem")
        launch(intent)
        // Advancing 600 ms covers a delayed opening, so the null proves the extra is ignored when
        // the flag is absent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertNull(ShadowDialog.getLatestDialog())

        // The debuggable flag is set on the running application's info, so only the next launch
        // sees it.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        launch(intent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(ShadowDialog.getLatestDialog() is OtherProblemDialog)
    }
}
