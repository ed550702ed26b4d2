/*
 * Robolectric tests that drive CastActivity's feedback dialog, and the dialogs reached from it,
 * through D-pad key events and view clicks. They check the results through ShadowDialog and
 * ShadowToast. Each test gets a fresh activity from setUp. The first test runs a local HttpServer
 * for the submits to reach, and tearDown stops it. openFeedback opens the dialog as a user would.
 * idleUntil covers results that arrive from another thread by pumping the main looper until a
 * condition holds.
 */
package com.cyvarel.cast.dialog

import android.os.Looper
import android.text.Spannable
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.device.DeviceRegistry
import com.cyvarel.cast.CastActivity
import com.cyvarel.cast.R
import com.sun.net.httpserver.HttpServer
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import utils.SharedPrefs
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private lateinit var activity: CastActivity
    /**
     * Only the server test sets this, so it stays null elsewhere and tearDown's safe call then
     * does nothing.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so it is ready to receive
        // key events.
        activity = Robolectric.buildActivity(CastActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges to finish.
        server?.stop(0)
    }

    /** Waits (main looper idled) until [done] holds, as the submit answers on its own thread. */
    private fun idleUntil(done: () -> Boolean) {
        // At most 200 rounds of 25 ms sleep, so about five seconds, before the test fails.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not reached")
    }

    /** D-pad up in the activity, as a user opens it. */
    private fun openFeedback(): FeedbackDialog {
        // Both down and up are sent, making one full key press as the activity would receive it.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP))
        shadowOf(Looper.getMainLooper()).idle()
        // The cast throws if the newest dialog is anything other than a FeedbackDialog.
        val dialog = ShadowDialog.getLatestDialog() as FeedbackDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    @Test
    fun eachCategorySubmitsLogsToTheServerAndToastsSuccess() {
        // The handler appends from the server's thread while the test reads on its own, hence a
        // thread-safe list.
        val bodies = CopyOnWriteArrayList<String>()
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                bodies += ex.requestBody.readBytes().toString(Charsets.UTF_8)
                // A length of -1 sends the 200 with no response body.
                ex.sendResponseHeaders(200, -1)
                ex.close()
            }
            start()
        }
        // The URL is built from the port actually bound, since it is only known after create.
        SharedPrefs.getInstance(activity).putString("feedback_url", "http://127.0.0.1:${server!!.address.port}/feedback")
        // Ids against the categories they report: the binding's swapped fields and the swapped
        // click wiring must still give these pairs.
        val categories = linkedMapOf(
            R.id.tv_connect_problem to "Connection issue",
            R.id.tv_search_problem to "Search issue",
            R.id.tv_interrupt_problem to "Interruption issue",
            R.id.tv_picture_problem to "Picture issue",
            R.id.tv_play_problem to "Playback issue",
        )
        for ((id, category) in categories) {
            // Reset so the wait below sees this round's toast, not the one left by the previous
            // category.
            ShadowToast.reset()
            val dialog = openFeedback()
            dialog.requireViewById<View>(id).performClick()
            // The click closes the dialog before the server has answered.
            assertFalse(dialog.isShowing)
            idleUntil { ShadowToast.getLatestToast() != null }
            assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast())
            // The body is the failure message. For example, a click on tv_search_problem must post
            // a body containing "category":"Search issue".
            assertTrue(bodies.last(), bodies.last().contains("\"category\":\"$category\""))
        }
        // Exactly one request per category, five in all.
        assertEquals(categories.size, bodies.size)
    }

    @Test
    fun failedSubmitShowsTheLogsInLogDialogAndClearsThem() {
        // Nothing in this test starts a server, so the submit is expected to fail.
        Logger.e("DialogsTest", "marker line before feedback")
        openFeedback().requireViewById<View>(R.id.tv_play_problem).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is LogDialog }
        val logText = (ShadowDialog.getLatestDialog() as LogDialog).logView!!.text.toString()
        assertTrue(logText.contains("marker line before feedback"))
        // Logger no longer returns the marker, so the logs were cleared after being shown.
        assertFalse(Logger.collectLogs().contains("marker line before feedback"))
        assertEquals(activity.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun statementAndOtherItemsOpenTheirDialogs() {
        // The statement dialog is checked with no looper wait, so it must open during the click.
        openFeedback().binding.statementFrame.performClick()
        val statement = ShadowDialog.getLatestDialog() as StatementDialog
        assertTrue(statement.isShowing)
        val webView = statement.requireViewById<WebView>(R.id.web_view)
        // The web view must have loaded the dialog's default URL.
        assertEquals(statement.getDefaultUrl(), shadowOf(webView).lastLoadedUrl)
        statement.dismiss()

        openFeedback().binding.otherProblemText.performClick()
        // The other-problem dialog appears later, so the test polls for it.
        idleUntil { ShadowDialog.getLatestDialog() is OtherProblemDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun tenUpPressesOnTheStatementItemRevealTheDeviceId() {
        val dialog = openFeedback()
        // Focusing the statement item shows its tips text.
        dialog.binding.statementFrame.requestFocus()
        assertEquals(View.VISIBLE, dialog.binding.statementTipsText.visibility)
        repeat(10) {
            // Checked before every press, so the id stays hidden after zero to nine presses and
            // only the tenth reveals it.
            assertEquals(View.GONE, dialog.binding.didText.visibility)
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, dialog.binding.didText.visibility)
        // The revealed text is "Did: " followed by the registry's device id.
        assertEquals("Did: ${DeviceRegistry.getDeviceId()}", dialog.binding.didText.text.toString())
    }

    @Test
    fun privacyDialogReportsChoicesAndItsLinkReturnsThroughTheStatement() {
        val calls = mutableListOf<String>()
        val listener = object : PrivacyDialog.ClickListener {
            override fun onConfirm() { calls += "confirm" }
            override fun onCancel() { calls += "cancel" }
        }
        // Each call builds a new PrivacyDialog with the same listener and shows it.
        fun show() = PrivacyDialog(activity).setClickListener(listener).also { it.show() }

        show().requireViewById<View>(R.id.privacy_policy_positive_button).performClick()
        show().requireViewById<View>(R.id.privacy_policy_negative_button).performClick()
        // Back counts as cancel, giving the second "cancel" below.
        show().onBackPressed()
        // Dismiss listeners run from the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("confirm", "cancel", "cancel"), calls)

        val privacy = show()
        val body = privacy.requireViewById<TextView>(R.id.privacy_dialog_text)
        val text = body.text as Spannable
        assertTrue(text.toString().contains(activity.getString(R.string.privacy_dialog_url_text)))
        // single() requires exactly one policy-link span. Its onClick is called directly, as a tap
        // on the link would.
        text.getSpans(0, text.length, PrivacyDialog.PolicyUrlSpan::class.java).single().onClick(body)
        assertFalse(privacy.isShowing)
        val statement = ShadowDialog.getLatestDialog() as PrivacyStatementDialog
        assertTrue(statement.isShowing)

        statement.onBackPressed()
        assertFalse(statement.isShowing)
        val back = ShadowDialog.getLatestDialog() as PrivacyDialog
        // Back from the statement opens a new PrivacyDialog rather than reshowing the old one.
        assertNotSame(privacy, back)
        assertTrue(back.isShowing)
        // The new dialog must still report to the original listener.
        back.requireViewById<View>(R.id.privacy_policy_positive_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("confirm", calls.last())
    }
}
