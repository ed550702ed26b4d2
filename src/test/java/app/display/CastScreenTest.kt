/*
 * Each test follows the same order: setUp records every MediaPlayer the program creates, starts
 * CastActivity and waits for the mirror listener, and then the test feeds cast infos to that
 * listener. For a URL cast, the test then hands the session view a surface, fires player events
 * and checks which controller or state view shows, what toasts appear, and that the app returns to
 * home_fragment. Nothing the program posts runs until the test idles the main looper, so every
 * event is followed by idle().
 */
package app.display

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Looper
import android.view.KeyEvent
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.navigation.findNavController
import app.cast.controller.LiveControllerView
import app.cast.controller.MirrorControllerView
import app.cast.controller.SimpleControllerView
import app.cast.controller.TTControllerView
import com.cyvarel.cast.CastActivity
import com.cyvarel.cast.R
import com.cyvarel.cast.view.CoverView
import com.cyvarel.cast.view.StateView
import com.cyvarel.cast.view.controller.EndCastButtonTextView
import com.cyvarel.cast.view.controller.OptionButtonLayout
import com.cyvarel.cast.view.controller.OptionItemLayout
import com.ss.cast.sink.GardaLorSinkImpl
import com.ss.cast.sink.api.GardaLorSink
import com.zaltatro.cast.common.sink.CastInfo
import com.zaltatro.cast.common.sink.IMirrorListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The cast screen as the program joins it: CastActivity starts the cast service, the test plays the
 * sender through the listeners the program registered with the cast SDK stand-in (whose licence
 * check keeps the server itself from starting), and the engines run on MediaPlayer's shadow.
 */
@RunWith(RobolectricTestRunner::class)
class CastScreenTest {

    private lateinit var activity: CastActivity
    private lateinit var sdk: IMirrorListener
    /**
     * Every MediaPlayer created, in creation order, paired with its shadow; a test takes the last
     * one as the current cast's engine.
     */
    private val players = ArrayList<Pair<MediaPlayer, ShadowMediaPlayer>>()

    @Before
    fun setUp() {
        // Set before the activity is built so that no player created during setup is missed.
        ShadowMediaPlayer.setCreateListener { player, shadow -> players += player to shadow }
        activity = Robolectric.buildActivity(CastActivity::class.java).setup().get()
        sdk = awaitMirrorListener()
    }

    @Test
    fun urlCastPlaysOnTtPlayerWithTtControllerAndCompletionGoesHome() {
        val url = "http://127.0.0.1/clip.mp4"
        // A duration of 60000 ms with no preparation delay, so the length is known at once; the
        // seek bar max of 60 is that duration in seconds, and 01:00 is its text.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val session = startUrlCast("10.0.0.1", url)
        val (player, shadow) = players.last()
        sizeChanged(player, 1280, 720)

        // An http address whose length is known gets the TT controller once the video size
        // arrives.
        val controller = session.find<TTControllerView>()!!
        assertEquals(View.VISIBLE, controller.visibility)
        assertEquals(60, controller.find<SeekBar>()!!.max)
        assertTrue(controller.texts().any { it.contains("01:00") })
        assertEquals(View.GONE, session.find<CoverView>()!!.visibility)

        val stateView = session.find<StateView>()!!
        // The received-bytes counter starts at 1000000; one second later it is 300 × 1024 higher,
        // which the state view shows as 300 KB/s.
        ShadowTrafficStats.setTotalRxBytes(1_000_000)
        shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        idle()
        assertEquals(View.VISIBLE, stateView.visibility)
        ShadowTrafficStats.setTotalRxBytes(1_000_000 + 300 * 1024)
        // Advancing the clock one second lets the periodic speed update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(stateView.texts().contains("${activity.getString(R.string.tips_for_loading)} 300 KB/s"))
        shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
        idle()
        assertEquals(View.GONE, stateView.visibility)

        // Releasing the center key on a playing cast pauses it.
        session.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        idle()
        assertFalse(player.isPlaying)

        // Completion must show the tips_for_completion toast and leave for home.
        shadow.invokeCompletionListener()
        idle()
        assertEquals(activity.getString(R.string.tips_for_completion), ShadowToast.getTextOfLatestToast())
        assertHome()
    }

    @Test
    fun rtmpCastPlaysOnLivePlayerAndEndButtonEndsTheCast() {
        val url = "rtmp://127.0.0.1/live/stream"
        // An hour-long rtmp stream goes to the live player, which is already playing after
        // startUrlCast.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        val session = startUrlCast("10.0.0.2", url)
        val (player, shadow) = players.last()
        assertTrue(player.isPlaying)
        sizeChanged(player, 1280, 720)

        val controller = session.find<LiveControllerView>()!!
        assertEquals(View.VISIBLE, controller.visibility)
        endThroughDialog(controller)
        // A released MediaPlayer is in the END state, so ending the cast released the engine.
        assertEquals(ShadowMediaPlayer.State.END, shadow.state)
        assertHome()
    }

    @Test
    fun sizeBeforeTheLengthIsKnownGetsTheSimpleControllerWhoseEndButtonEndsTheCast() {
        val url = "http://127.0.0.1/stream.ts"
        // Still preparing (1 s) when the size arrives, so the length is not known yet.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 1_000))
        val session = startUrlCast("10.0.0.5", url)
        sizeChanged(players.last().first, 1280, 720)

        val controller = session.find<SimpleControllerView>()!!
        assertEquals(View.VISIBLE, controller.visibility)
        endThroughDialog(controller)
        assertHome()
    }

    @Test
    fun liveCastStoppedBeforeItIsPreparedLeavesNoTimeoutForTheNextCast() {
        val live = "rtmp://127.0.0.1/live/slow"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), ShadowMediaPlayer.MediaInfo(3_600_000, 60_000))
        startUrlCast("10.0.0.6", live)
        // The sender's info of type 102 with stopReason 1 must bring the app home while the live
        // cast is still preparing.
        sdk.onCast(1, castInfo(102, "10.0.0.6").apply { stopInfo.stopReason = 1 })
        idle()
        assertHome()

        val url = "http://127.0.0.1/next.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 0))
        val session = startUrlCast("10.0.0.6", url)
        // Idling 31 s gives any timeout left behind by the first cast time to fire against the
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(session.isAttachedToWindow)
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.tips_for_load_timeout)))
    }

    @Test
    fun unplayableUrlToastsAndEndsTheSession() {
        // No media registered for this address: the engine cannot open it.
        startUrlCast("10.0.0.3", "http://127.0.0.1/missing.mp4")
        // When the engine fails to open the address, the app shows tips_for_play_problem and ends
        // the session.
        assertEquals(activity.getString(R.string.tips_for_play_problem), ShadowToast.getTextOfLatestToast())
        assertHome()
    }

    @Test
    fun mirrorLoadsIntoDisplayContainerAndSendsRatioAndMute() {
        val client = "10.0.0.4"
        // castType 2 with no url; the session puts a SurfaceView tagged with the client id into
        // its display container.
        sdk.onCast(1, castInfo(100, client, castType = 2))
        idle()
        sdk.onCast(1, castInfo(101, client, castType = 2))
        idle()
        val session = activity.window.decorView.find<SessionView>()!!
        val mirror = session.getDisplayContainer().getChildAt(0)
        assertTrue(mirror is SurfaceView && mirror.tag == client)

        // Type 103 carries the sender's 1920×1080 size, after which the mirror controller shows.
        sdk.onCast(1, castInfo(103, client, castType = 2).apply { sizeInfo.width = 1920; sizeInfo.height = 1080 })
        idle()
        val controller = session.find<MirrorControllerView>()!!
        assertEquals(View.VISIBLE, controller.visibility)

        controller.findViewById<OptionItemLayout>(R.id.otl_ratio_1_1).performClick()
        idle()
        // The 1:1 choice is checked only through the logged JSON with surface_fill_type 0.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("{\"surface_fill_type\":0}") })

        // The first option button that holds an image; after the click, the sink reports volume 0
        // for this client.
        controller.findAll<OptionButtonLayout>().first { it.find<ImageView>() != null }.performClick()
        assertEquals(0f, sinkImpl().getPlayerVolume(client)!!, 0f)

        endThroughDialog(controller)
        // Ending the cast removes the mirror surface from the display container.
        assertEquals(0, session.getDisplayContainer().childCount)
        assertHome()
    }

    // ---- the sender's side, through the listeners the program registered with the SDK ----

    private fun sinkImpl(): GardaLorSinkImpl = ReflectionHelpers.getField(GardaLorSink.getInstance(), "impl")

    private fun awaitMirrorListener(): IMirrorListener {
        // Up to 500 tries 10 ms apart, idling the main looper each time so that posted
        // registration work can run.
        repeat(500) {
            idle()
            // return inside the inline repeat leaves awaitMirrorListener itself with the listener.
            sinkImpl().mirrorListener?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("the program registered no mirror listener")
    }

    /**
     * Defaults to castType 1 and no url; mimeType, protocol and title are the same for every info.
     */
    private fun castInfo(type: Int, client: String, castType: Int = 1, url: String? = null) = CastInfo().apply {
        infoType = type
        this.castType = castType
        mimeType = 0
        protocol = 3
        clientID = client
        this.url = url
        mediaTitle = "Clip"
    }

    /** Start and cast a URL, then hand the session's surface to the player. */
    private fun startUrlCast(client: String, url: String): SessionView {
        sdk.onCast(1, castInfo(100, client))
        idle()
        // The second info carries the url, after which a SessionView is in the window.
        sdk.onCast(1, castInfo(101, client, url = url))
        idle()
        val session = activity.window.decorView.find<SessionView>()!!
        val holder = shadowOf(session.find<SurfaceView>()!!).fakeSurfaceHolder
        // This holder returns a Surface over a new SurfaceTexture, so the player receives a
        // surface.
        val withSurface = object : ShadowSurfaceView.FakeSurfaceHolder() {
            override fun getSurface() = Surface(SurfaceTexture(0))
        }
        // toList copies the callbacks first, so a callback that changes the list cannot disturb
        // the loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(withSurface) }
        idle()
        return session
    }

    private fun sizeChanged(player: MediaPlayer, width: Int, height: Int) {
        // Calls the size listener the program set on the player, read from its private field, as
        // the engine would.
        ReflectionHelpers.getField<MediaPlayer.OnVideoSizeChangedListener>(player, "mOnVideoSizeChangedListener")
            .onVideoSizeChanged(player, width, height)
        idle()
    }

    private fun endThroughDialog(controller: View) {
        controller.find<EndCastButtonTextView>()!!.performClick()
        idle()
        // The end button must open a showing dialog that asks whether_end_cast.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val decor = dialog.window!!.decorView
        assertTrue(decor.texts().contains(activity.getString(R.string.whether_end_cast)))
        // Clicking the button labelled casttv_end confirms ending the cast.
        decor.findAll<Button>().first { it.text == activity.getString(R.string.casttv_end) }.performClick()
        idle()
    }

    private fun assertHome() {
        idle()
        // Home is reached only if home_fragment is the current destination and no SessionView is
        // left.
        assertEquals(R.id.home_fragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertTrue(activity.window.decorView.find<SessionView>() == null)
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private inline fun <reified T : View> View.find(): T? = findAll<T>().firstOrNull()

    private inline fun <reified T : View> View.findAll(): List<T> = allViews().filterIsInstance<T>()

    /**
     * Visits a view before its children, depth first, so find returns the outermost match.
     */
    private fun View.allViews(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

    /**
     * Buttons are TextViews, so their labels appear in this list too.
     */
    private fun View.texts(): List<String> = findAll<TextView>().map { it.text.toString() }
}
