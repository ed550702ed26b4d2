/*
 * Robolectric tests that launch CastActivity, wait until the sink singleton holds a new config and
 * the view model holds a cast name, and then act as the SDK by calling the mirror, media-service
 * and server listeners the app registered on the sink. The effect of each callback is checked
 * through CastViewModel's LiveData, the navigation destination, toasts, player volume and the
 * events recorded by AnalyticsService. The sink object is read by reflection on a private field of
 * its singleton. flushSdk must run after anything that queues work on the SDK thread, so that both
 * that thread and the main looper are drained before asserting. Timed behaviour, such as init
 * retries, first-frame timeouts and toast throttling, is driven by advancing the main looper's
 * clock with idleFor.
 */
package cast

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import analytics.AnalyticsService
import app.device.DeviceRegistry
import app.tracker.CastEvent
import app.tracker.CastViewModel
import app.tracker.TrackerViewModelFactory
import com.cyvarel.cast.CastActivity
import com.cyvarel.cast.R
import com.ss.cast.sink.GardaLorSinkImpl
import com.ss.cast.sink.api.GardaLorSink
import com.zaltatro.cast.common.Dispatcher
import com.zaltatro.cast.common.sink.CastInfo
import com.zaltatro.cast.common.sink.ClientInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The cast service behind the licence gate: the SDK stand-in refuses init, so each test drives the
 * listeners the program registered with it, as the SDK would once casting.
 */
@RunWith(RobolectricTestRunner::class)
class CastServiceTest {
    /**
     * Set in startActivity; the viewModel getter and the tests read it, so none of them may run
     * before setup.
     */
    private lateinit var controller: ActivityController<CastActivity>
    private var running = false
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Reads the private impl field of the sink singleton by reflection; config and every listener
     * the tests call come from this object, so renaming that field breaks every test here.
     */
    private val sink get() = GardaLorSink::class.java.getDeclaredField("impl")
        .apply { isAccessible = true }.get(GardaLorSink.getInstance()) as GardaLorSinkImpl
    /**
     * Built on each access, but ViewModelProvider keyed on the same activity and class returns the
     * instance already in the activity's store, so tests see the view model the activity uses.
     */
    private val viewModel get() = ViewModelProvider(controller.get(), TrackerViewModelFactory(controller.get().application))[CastViewModel::class.java]
    private val mirror get() = sink.mirrorListener

    @Before
    fun startActivity() {
        // Cleared so that report() can only find events sent during this test.
        AnalyticsService.clearEvents()
        // Startup is detected by sink.config changing identity, which relies on each init storing
        // a new config object.
        val before = sink.config
        controller = Robolectric.buildActivity(CastActivity::class.java).setup()
        running = true
        // The cast name comes from the DataStore, then the service starts and inits the SDK.
        repeat(500) {
            flushSdk()
            if (sink.config !== before && viewModel.castNameLiveData.value != null) return
            Thread.sleep(10)
        }
        throw AssertionError("the service did not start")
    }

    @After
    fun stopActivity() {
        // Stopping the activity stops the service, which the first test relies on to end init
        // retries.
        if (running) controller.pause().stop().destroy()
        running = false
        // Drains SDK-thread work queued by the shutdown before the next test starts.
        flushSdk()
    }

    @Test
    fun activityStartsTheServiceUnderCastNameAndDeviceIdAndStopsIt() {
        val config = sink.config
        assertEquals(viewModel.castNameLiveData.value, config.serviceName)
        // The generated name ends in two uppercase letters or digits.
        assertTrue(config.serviceName.matches(Regex("Acme Screen [A-Z0-9]{2}")))
        assertEquals(DeviceRegistry.getDeviceId(), config.deviceId)

        // Called directly, so running is false and @After does not repeat the teardown.
        stopActivity()
        // Thirty seconds is well past the 10 s retry that the licence test observes, so an
        // unwanted retry would have replaced config by now.
        looper.idleFor(Duration.ofSeconds(30))
        flushSdk()
        assertSame("no init retry once stopped", config, sink.config)
    }

    @Test
    fun licenceRefusalLeavesNoCastAndARetryPending() {
        val first = sink.config
        assertEquals("gardalor/auth.license", first.licensePath)
        assertNull(viewModel.serviceEventLiveData.value)

        // Advancing 10 s fires the pending retry, and flushSdk lets the re-init on the SDK thread
        // store its new config.
        looper.idleFor(Duration.ofSeconds(10))
        flushSdk()
        assertNotSame("init retried after 10 s", first, sink.config)
        assertNull(viewModel.serviceEventLiveData.value)
    }

    @Test
    fun startEventOpensTheCastScreen() {
        // The event is read with no idle after onCast, so the listener is expected to set it
        // synchronously; only the navigation needs looper.idle(). The session key equals the
        // client's IP.
        mirror.onCast(1, castInfo(TYPE_START))
        val event = viewModel.protocolEventLiveData.value as CastEvent.SessionStartEvent
        assertEquals(KEY, event.sessionKey)
        looper.idle()
        val navController = controller.get().findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.cast_fragment, navController.currentDestination?.id)
    }

    @Test
    fun castWithUrlReachesTheSessionCallback() {
        mirror.onCast(1, castInfo(TYPE_START))
        // Needs the preceding START for the same client; the URL travels into the session info.
        mirror.onCast(1, castInfo(TYPE_CAST, url = URL))
        val event = viewModel.protocolEventLiveData.value as CastEvent.ReceiveEvent
        assertEquals(KEY, event.sessionKey)
        assertEquals(URL, event.ezSessionInfo.url)
    }

    @Test
    fun mirrorCastLoadsIntoTheSessionAndMuteGoesToTheSdk() {
        mirror.onCast(1, castInfo(TYPE_START, castType = MIRROR))
        mirror.onCast(1, castInfo(TYPE_CAST, castType = MIRROR))
        looper.idle()
        // The mirror surface is found by a view tag equal to the client id, the IP plus "_1".
        val surface = controller.get().window.decorView.findViewWithTag<View>(CLIENT)
        assertTrue("the SDK's mirror surface is in the cast screen", surface?.isShown == true)

        // Muting is addressed by session key, while volume is read by client id: muting gives 0f
        // and unmuting gives 1f.
        viewModel.getMirrorController().muteMirror(KEY, true)
        assertEquals(0f, sink.getPlayerVolume(CLIENT)!!, 0f)
        viewModel.getMirrorController().muteMirror(KEY, false)
        assertEquals(1f, sink.getPlayerVolume(CLIENT)!!, 0f)
    }

    @Test
    fun stopReasonsEndOrFailTheSession() {
        // Reason 1 is expected to end the session normally; each other listed reason is expected
        // to fail it with the paired error type.
        val expected = mapOf(
            1 to null,
            2 to CastEventListener.ErrorType.ERR_TIMEOUT,
            3 to CastEventListener.ErrorType.ERR_COMMON,
            7 to CastEventListener.ErrorType.ERR_UNKNOWN,
        )
        for ((reason, error) in expected) {
            // Each round opens a fresh session so the stop applies to a live one; the idle at the
            // end drains navigation before the next round.
            mirror.onCast(1, castInfo(TYPE_START))
            mirror.onCast(1, castInfo(TYPE_STOP, stopReason = reason))
            val event = viewModel.protocolEventLiveData.value
            if (error == null) {
                assertTrue("reason $reason", event is CastEvent.SessionFinishedEvent)
            } else {
                assertEquals("reason $reason", error, (event as CastEvent.FailureEvent).error)
            }
            looper.idle()
        }
    }

    @Test
    fun unsupportedMimeToasts() {
        // Mime type 1 is rejected at START with a CaseEvent; the idle lets the toast be shown.
        mirror.onCast(1, castInfo(TYPE_START, mimeType = 1))
        looper.idle()
        assertTrue(viewModel.protocolEventLiveData.value is CastEvent.CaseEvent)
        assertEquals(controller.get().getString(R.string.tips_for_unsupported), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reverseControlReachesThePlayerAndReports() {
        // Gives the player a 60 000 ms duration for URL, which is what getDuration reports below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), ShadowMediaPlayer.MediaInfo(60_000, 0))
        mirror.onCast(1, castInfo(TYPE_START))
        mirror.onCast(1, castInfo(TYPE_CAST, url = URL))
        // What the cast screen does once its surface exists.
        viewModel.bindSurface(KEY, Surface(SurfaceTexture(0)), URL, null)
        looper.idle()
        // The reverse-control listener, called here as the sender side would call it.
        val media = sink.mediaServiceListener
        assertEquals("PLAYING", media.getPlayState(CLIENT))
        assertEquals(60_000, media.getDuration(CLIENT))

        media.onPause(CLIENT)
        assertEquals("PAUSED_PLAYBACK", media.getPlayState(CLIENT))
        media.onPlay(CLIENT, 1f)
        assertEquals("PLAYING", media.getPlayState(CLIENT))
        // A seek from 0 to 20 000 ms is reported with direction forward; the idle lets the seek
        // reach the player.
        media.onSeek(CLIENT, 20_000, 0)
        looper.idle()
        assertEquals(20_000, media.getCurrentPosition(CLIENT))
        media.onVolume(CLIENT, 40)
        assertEquals(40, media.getVolume(CLIENT))
        media.onStop(CLIENT)
        assertEquals("STOPPED", media.getPlayState(CLIENT))

        // control_by is compared in lowercase, so the case it is sent in does not matter.
        assertEquals("initiator", report("pause_screencast").getString("control_by").lowercase())
        assertEquals("initiator", report("continue_screencast").getString("control_by").lowercase())
        assertEquals("forward", report("adjust_screencast_progress").getString("direction"))
    }

    @Test
    fun firstFrameReportsCarryTheirFieldsAndATimeoutFails() {
        sink.serverListener.onConnect(1, ClientInfo().apply { ip = IP })
        val connect = report("cast_sdk_bytelink_sink_on_connect")
        assertEquals(IP, connect.getString("client_ip"))
        assertEquals("1", connect.getString("attempt_count"))
        // The looper clock moves only through idleFor, so first_frame_duration_ms comes out at
        // exactly 1500.
        looper.idleFor(Duration.ofMillis(1500))
        mirror.onCast(1, castInfo(TYPE_START))
        mirror.onCast(1, castInfo(TYPE_CAST, url = URL))
        val cast = report("cast_sdk_bytelink_sink_on_cast")
        assertEquals(IP, cast.getString("attempt_id"))
        assertEquals(1, cast.getInt("client_id"))
        assertEquals(101, cast.getInt("info_type"))
        assertTrue(cast.getBoolean("matched"))
        assertEquals(1500L, cast.getLong("first_frame_duration_ms"))

        // A second connect is attempt 2; with no cast following it, 30 s later it is reported as
        // failed with reason timeout.
        sink.serverListener.onConnect(1, ClientInfo().apply { ip = IP })
        looper.idleFor(Duration.ofSeconds(30))
        val fail = report("cast_sdk_bytelink_sink_on_cast_fail")
        assertEquals("2", fail.getString("attempt_count"))
        assertEquals("timeout", fail.getString("fail_reason"))
    }

    @Test
    fun weakNetworkToastsAtMostOncePer5s() {
        // Per the toast counts, latency 800 counts as weak and 300 does not.
        val weak = """{"networkLatency": 800}"""
        val start = ShadowToast.shownToastCount()
        mirror.onSinkStuckStat(1, IP, """{"networkLatency": 300}""")
        mirror.onSinkStuckStat(1, IP, weak)
        mirror.onSinkStuckStat(1, IP, weak)
        looper.idle()
        // Two weak reports in a row give one toast, because the second falls inside the 5 s
        // window.
        assertEquals(start + 1, ShadowToast.shownToastCount())
        assertEquals(controller.get().getString(R.string.tips_for_bad_network), ShadowToast.getTextOfLatestToast())
        // At 4900 ms the window is still open, so the next weak report adds no toast.
        looper.idleFor(Duration.ofMillis(4900))
        mirror.onSinkStuckStat(1, IP, weak)
        looper.idle()
        assertEquals(start + 1, ShadowToast.shownToastCount())
    }

    /** Runs what the SDK stand-in has queued on its thread, then the main looper. */
    private fun flushSdk() {
        val done = CountDownLatch(1)
        // The latch opens when the posted task runs; await gives up after 5 s without failing and
        // the flush goes on.
        Dispatcher.getInstance().runOnGardaLorThread { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        looper.idle()
    }

    /**
     * Takes the latest event with that name; if there is none, last throws and the test fails.
     */
    private fun report(name: String): JSONObject =
        AnalyticsService.sentEvents().last { it.name == name }.params

    /**
     * Defaults are mime type 0, cast type 1, no URL and stop reason 0; every info uses CLIENT and
     * IP, so KEY matches.
     */
    private fun castInfo(infoType: Int, mimeType: Int = 0, url: String? = null, stopReason: Int = 0, castType: Int = 1) =
        CastInfo().apply {
            this.infoType = infoType
            this.mimeType = mimeType
            this.castType = castType
            this.url = url
            clientID = CLIENT
            clientInfo = ClientInfo().apply { ip = IP }
            stopInfo.stopReason = stopReason
        }

    private companion object {
        const val TYPE_START = 100
        const val TYPE_CAST = 101
        const val TYPE_STOP = 102
        const val MIRROR = 2
        const val IP = "127.0.0.2"
        /**
         * The session key is expected to equal the client IP, and the client id is that IP plus
         * "_1".
         */
        const val KEY = IP
        const val CLIENT = "${IP}_1"
        const val URL = "http://127.0.0.1/video.mp4"
    }
}
