/*
 * Hosts the display for one cast session, identified by mSessionKey, inside the inflated player
 * layout: a video surface, a cover view, a state view and a playback controller overlay. The owner
 * supplies the video or mirror controller and the finish callback, then calls attachSurface, which
 * resets the surface area for the given player type. When onVideoSizeChanged arrives, the view
 * builds the controller that matches the player type and content, records the video size, applies
 * an aspect ratio and shows the controller. User actions on the controller come back through
 * controllerCallback and are forwarded to the video or mirror controller with the session key.
 * Completion, errors and the controller's finish request call finishCastUnit with the key and
 * report the end of the session to the tracker.
 */
package app.display

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil

import app.binding.PlayerLayoutBinding
import app.cast.controller.BaseControllerView
import app.cast.controller.BaseControllerView.AspectRatio
import app.cast.controller.BaseControllerView.FinishCastRequest
import app.cast.controller.BaseControllerView.TransitionMode
import app.cast.controller.ControllerCallback
import app.cast.controller.LiveControllerView
import app.cast.controller.MirrorControllerView
import app.cast.controller.SimpleControllerView
import app.cast.controller.TTControllerView
import app.ext.refresh
import logging.Logger
import app.context.AppContextProvider
import toast.ToastUtil
import app.tracker.TrackerViewModel

import cast.CastControlListener
import cast.CastPlayer
import cast.CastPlayer.PlayState
import cast.CastStatusListener.CastErrorCode
import cast.EasyCastManager.PlaybackMode
import cast.EasyCastManager.PlayerType

import com.cyvarel.cast.R
import com.cyvarel.cast.view.DisplayFrameLayout
import com.cyvarel.common.BaseApplication
import com.cyvarel.easycast.entity.EzSessionInfo

import org.json.JSONObject

import screencast.report.EndType
import screencast.report.PlayType
import screencast.report.ScreencastReporter

@SuppressLint("ViewConstructor")
class SessionView(mContext: Context, val mSessionKey: String) : FrameLayout(mContext) {

    companion object {
        private const val TAG = "SessionView"
    }

    /**
     * Receives the session key when the session should end. While it is null, completion, error
     * and finish requests produce no toast, no callback and no end report.
     */
    private var finishCastUnit: ((key: String) -> Unit)? = null
    fun setFinishCastUnit(finishCastUnit: ((key: String) -> Unit)?) {
        this.finishCastUnit = finishCastUnit
    }

    /**
     * Used for playback actions and queries. While it is null, those callbacks do nothing and the
     * getters fall back to 0 or PLAYING.
     */
    private var videoController: CastPlayer? = null

    private var mirrorController: CastControlListener? = null

    fun setEzVideoController(videoController: CastPlayer?) {
        this.videoController = videoController
    }

    fun setEzMirrorController(mirrorController: CastControlListener?) {
        this.mirrorController = mirrorController
    }

    private var playerType: PlayerType? = null // 当前的播放器类型

    /**
     * These stay null until onVideoSizeChanged reports both dimensions as positive. Until then
     * changeVideoRatio returns without changing the layout.
     */
    private var videoWidth: Int? = null // 视频的宽
    private var videoHeight: Int? = null // 视频的高

    private val playerBinding: PlayerLayoutBinding
    private var surfaceView: SurfaceView? = null // 显示播放界面
    private var surfaceCallback: SurfaceHolder.Callback2? = null // SurfaceView的回调监听
    private var controllerView: BaseControllerView? = null // 播放控制View
    private var sessionInfo: EzSessionInfo? = null // 当前播放的媒体信息

    init {
        keepScreenOn = true
        // The final true attaches the inflated layout to this view, so the binding's views become
        // its children.
        playerBinding = DataBindingUtil.inflate(
            LayoutInflater.from(mContext), R.layout.layout_player, this, true
        )
        playerBinding.coverView.showConnecting()
        setBackgroundResource(R.drawable.selector_session_view)
        // Taking focus lets key events reach dispatchKeyEvent, which passes them to the
        // controller.
        isFocusable = true // 设置view可以获取焦点
        requestFocus()
        requestFocusFromTouch()
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // When a controller exists, its result is returned and the FrameLayout default handling is
        // skipped. With no controller, the event goes to super.
        return controllerView?.let {
            Logger.e(
                TAG,
                "SessionView.dispatchKeyEvent: branch=then; action=external_effect"
            )
            it.dispatchKeyEvent(event)
        } ?: super.dispatchKeyEvent(event)
    }

    fun getDisplayContainer(): DisplayFrameLayout {
        return playerBinding.surfaceLayout
    }

    /**
     * The application context is cast to BaseApplication. The view model is looked up on first use
     * and then reused.
     */
    private val trackerViewModel by lazy {
        (AppContextProvider.getContext() as BaseApplication).component.get(TrackerViewModel::class.java)
    }

    private fun applyTransitionMode(mode: TransitionMode) {
        // Standard turns the player's prefer option on and Smooth turns it off. Every other mode
        // leaves the option unchanged.
        when (mode) {
            TransitionMode.Standard -> {
                videoController?.setPreferOption(mSessionKey, true)
            }

            TransitionMode.Smooth -> {
                videoController?.setPreferOption(mSessionKey, false)
            }

            else -> {}
        }
    }

    private val controllerCallback = object : ControllerCallback {
        override fun onModeChanged(
            oldValue: TransitionMode?, newValue: TransitionMode
        ) {
            applyTransitionMode(newValue)
            // A resolution change is reported only when a previous mode exists, so the first mode
            // assignment is not reported.
            oldValue?.let {
                ScreencastReporter.getInstance(Any()).changeResolution(oldValue.value, newValue.value)
            }
        }

        override fun onVideoMuteChanged(muted: Boolean) {
            // Both the mute and the volume report are skipped when no video controller is set.
            videoController?.let {
                it.setMute(mSessionKey, muted)
                ScreencastReporter.getInstance(Any()).changeVolume(muted)
            }
        }

        override fun onMirrorMuteChanged(muted: Boolean) {
            mirrorController?.muteMirror(mSessionKey, muted)
        }

        override fun onSeekTo(positionMs: Int) {
            videoController?.seekTo(mSessionKey, positionMs)
        }

        // Preview changes go to the mirror service, while confirmed changes resize the local
        // display container.
        override fun onRatioPreview(oldValue: AspectRatio?, newValue: AspectRatio) {
            changeVideoRatioForMirror(newValue)
        }

        override fun onRatioChanged(oldValue: AspectRatio?, newValue: AspectRatio) {
            changeVideoRatio(newValue)
        }

        override fun getCurrentPosition(): Int {
            return videoController?.getCurrentPosition(mSessionKey) ?: 0
        }

        override fun getDuration(): Int {
            return videoController?.getDuration(mSessionKey) ?: 0
        }

        override fun getPlayState(): PlayState {
            // With no video controller, the state reads as PLAYING.
            return videoController?.getPlayState(mSessionKey) ?: PlayState.PLAYING
        }

        override fun pause() {
            videoController?.pause(mSessionKey)
        }

        override fun play() {
            videoController?.play(mSessionKey)
        }
    }

    private val finishCastCallback = object : FinishCastRequest {
        override fun onFinish() {
            // The click-end report is sent after the owner's callback, and only when that callback
            // is set.
            finishCastUnit?.let {
                it.invoke(mSessionKey)
                trackerViewModel.reportEndReceiveCast(mSessionKey, EndType.ClickEnd)
            }
        }
    }

    // 将ControllerView放入容器, 并将容器内其余的view移除
    private fun attachControllerView(view: BaseControllerView) {
        // Clearing the container first keeps exactly one controller in it.
        playerBinding.controllerContainer.removeAllViews()
        playerBinding.controllerContainer.addView(view)
        // The cast assumes the container assigned FrameLayout layout params during addView.
        // Matching the parent lets the controller cover the whole player.
        val lp = view.layoutParams as FrameLayout.LayoutParams
        lp.width = LayoutParams.MATCH_PARENT
        lp.height = LayoutParams.MATCH_PARENT
        view.setControllerCallback(controllerCallback)
        view.setOnFinishCastRequest(finishCastCallback)
        // Callers assign controllerView before calling this method, so this targets the new view.
        // The title is null if setMediaInfo has not run yet.
        controllerView?.setMediaTitle(sessionInfo?.mediaTitle)
        // The controller starts hidden. onVideoSizeChanged shows it after the ratio has been
        // applied.
        controllerView?.hide()
    }

    /**
     * 创建controllerView的类型
     */
    private fun initControllerView(playerType: PlaybackMode) {
        Logger.e(
            TAG, "SessionView.initControllerView: playerType=$playerType"
        )
        // Each call replaces the current controller, and onVideoSizeChanged calls this on every
        // size change. SIMPLE and any other mode fall through to the simple controller.
        when (playerType) {
            PlaybackMode.LIVE -> {
                controllerView = LiveControllerView(context)
                attachControllerView(controllerView as LiveControllerView)
            }

            PlaybackMode.TT -> {
                controllerView = TTControllerView(context)
                attachControllerView(controllerView as TTControllerView)
                (controllerView as TTControllerView).initSeekBar()
            }

            PlaybackMode.MIRROR -> {
                controllerView = MirrorControllerView(context)
                attachControllerView(controllerView as MirrorControllerView)
            }

            else -> {
                controllerView = SimpleControllerView(context)
                attachControllerView(controllerView as SimpleControllerView)
            }
        }
    }

    // 绑定同屏模式的SurfaceView
    private fun bindMirrorSurface() {
        // The mirror surface is taken from the display layout rather than created here. It
        // receives the same stored callback.
        if (playerType == PlayerType.MIRROR) { // 如果是同屏模式
            surfaceView = playerBinding.surfaceLayout.getSurfaceView()
            surfaceView?.apply {
                holder.addCallback(surfaceCallback)
                val lp = layoutParams as FrameLayout.LayoutParams
                lp.width = LayoutParams.MATCH_PARENT
                lp.height = LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * 将SurfaceHolder的回调设置到视图中
     */
    fun attachSurface(callback: SurfaceHolder.Callback2?, playerType: PlayerType) {
        // The type must be stored before initSurfaceView, because that method decides from it
        // whether to create a SurfaceView.
        this.playerType = playerType
        initSurfaceView(callback)
    }

    // 创建播放画面显示的SurfaceView
    private fun initSurfaceView(callback: SurfaceHolder.Callback2?) {
        // 如果之前已存在SurfaceView, 就先移除
        surfaceView?.holder?.removeCallback(surfaceCallback)
        // 每次创建新的surfaceView之前, 先将上一个投流的数据上报
        trackerViewModel.reportEndReceiveCast(mSessionKey, EndType.Disconnect)
        // This runs on every call, including the first, before any session has started.
        playerBinding.surfaceLayout.removeAllViews()

        surfaceCallback = callback
        // For MIRROR no SurfaceView is added here, so the display layout is left empty.
        if (playerType != PlayerType.MIRROR) {
            surfaceView = SurfaceView(context)
            Logger.e(
                TAG,
                "SessionView.initSurfaceView: branch=then; action=external_effect_group_2"
            )
            surfaceView?.apply {
                holder.addCallback(surfaceCallback)
                playerBinding.surfaceLayout.addView(surfaceView)
                // The params are read after addView, once the layout has supplied FrameLayout
                // params.
                val lp = layoutParams as FrameLayout.LayoutParams
                lp.width = LayoutParams.MATCH_PARENT
                lp.height = LayoutParams.MATCH_PARENT
            }
        }
        // Each new surface starts with the connecting cover until onPrepare switches it to
        // loading.
        playerBinding.coverView.showConnecting()
    }

    fun refreshStateView() {
        playerBinding.stateView.refresh()
    }

    fun showStateLoading() {
        playerBinding.stateView.showLoading()
    }

    // 视频播放完成的回调
    fun onPlaybackCompleted() {
        Logger.e(TAG, "onCompletion key = $mSessionKey")
        when (controllerView) {
            is LiveControllerView -> {}
            is TTControllerView -> {}
            is MirrorControllerView -> {}
            is SimpleControllerView -> {}
        }
        // Toast提示播放完成
        finishCastUnit?.let {
            ToastUtil.show(resources.getString(R.string.tips_for_completion))
            it.invoke(mSessionKey)
            trackerViewModel.reportEndReceiveCast(mSessionKey, EndType.Disconnect)
        }
    }

    // 视频播放出错的回调
    fun onPlayError(err: CastErrorCode) {
        Logger.e(TAG, "onError key = $mSessionKey")
        when (controllerView) {
            is LiveControllerView -> {}
            is TTControllerView -> {}
            is MirrorControllerView -> {}
            is SimpleControllerView -> {}
        }
        // Toast提示无法播放
        finishCastUnit?.let {
            // Only ERR_TIMEOUT gets its own text. ERR_COMMON and every other code show the general
            // playback-problem message.
            val info = when (err) {
                CastErrorCode.ERR_TIMEOUT -> {
                    resources.getString(R.string.tips_for_load_timeout)
                }

                CastErrorCode.ERR_COMMON -> {
                    resources.getString(R.string.tips_for_play_problem)
                }

                else -> resources.getString(R.string.tips_for_play_problem)
            }
            ToastUtil.show(info)
            it.invoke(mSessionKey)
            trackerViewModel.reportEndReceiveCast(mSessionKey, EndType.Disconnect)
        }
    }

    // 视频开始准备播放的回调
    fun onPrepare() {
        Logger.e(TAG, "onPrepare key = $mSessionKey")
        playerBinding.coverView.showLoading()
    }

    // 视频准备好之后, 准备播放的回调
    fun onPrepared(sessionInfo: EzSessionInfo) {
        Logger.e(TAG, "onPrepared key = $mSessionKey")
    }

    // 播放进度发生变化时进行更新
    fun onSeekTo(position: Int) {
        Logger.e(TAG, "SessionView.onSeekTo: mControllerView=$controllerView")
        // Only the TT controller has a seek bar to move. The other controller types ignore the new
        // position.
        when (controllerView) {
            is LiveControllerView -> {}
            is TTControllerView -> {
                (controllerView as TTControllerView).seekToAndShow(position)
            }
            is MirrorControllerView -> {}
            is SimpleControllerView -> {}
        }
    }

    // 播放状态发生变化时进行更新
    fun onPlayStateChanged(playState: PlayState) {
        Logger.e(TAG, "onPlayStateChanged key = $mSessionKey, playState = $playState")
        // 同步播放控制界面的状态
        Logger.e(
            TAG,
            "SessionView.onPlayStateChanged: mControllerView=$controllerView"
        )
        // Only the TT controller mirrors play or pause state. The other types ignore the change.
        when (controllerView) {
            is LiveControllerView -> {}
            is TTControllerView -> {
                (controllerView as TTControllerView).syncPlayState(playState)
            }

            is MirrorControllerView -> {}
            is SimpleControllerView -> {}
        }
    }

    fun setMediaInfo(sessionInfo: EzSessionInfo) {
        // The stored info supplies the controller title the next time a controller is attached.
        this.sessionInfo = sessionInfo
        playerBinding.coverView.setMediaTitle(sessionInfo.mediaTitle)
    }

    // 视频大小发生变化时进行更新
    fun onVideoSizeChanged(sessionInfo: EzSessionInfo, width: Int, height: Int) {
        Logger.e(
            TAG, "onVideoSizeChanged key = $mSessionKey, width =  $width, height = $height"
        )
        Logger.e(
            TAG, "SessionView.onVideoSizeChanged: mPlayerType=$playerType"
        )
        // Live and mirror map directly to their controllers. Everything else is chosen by
        // duration: 120000 gives TT with a seek bar, while 0 or no controller gives SIMPLE.
        // startReceiveCast runs on every call.
        when (playerType) {
            PlayerType.LIVE -> {
                initControllerView(PlaybackMode.LIVE)
                trackerViewModel.startReceiveCast(sessionInfo, PlayType.Live)
            }

            PlayerType.MIRROR -> {
                initControllerView(PlaybackMode.MIRROR)
                trackerViewModel.startReceiveCast(sessionInfo, PlayType.Mirror)
            }

            else -> {
                val duration = videoController?.getDuration(mSessionKey)
                if (duration != null && duration > 0) {
                    initControllerView(PlaybackMode.TT)
                } else {
                    initControllerView(PlaybackMode.SIMPLE)
                }
                trackerViewModel.startReceiveCast(sessionInfo, PlayType.Video, duration)
            }
        }
        // The raw size is passed on even when it is zero. It is stored below only when both
        // dimensions are positive.
        playerBinding.surfaceLayout.setDisplaySize(width, height)
        // 记录视频的尺寸
        if (width > 0 && height > 0) {
            this.videoWidth = width
            this.videoHeight = height
        }
        Logger.e(
            TAG,
            "SessionView.onVideoSizeChanged: mControllerView=$controllerView"
        )
        // Live and Simple keep the ratio their controller currently holds, TT always starts from
        // the source ratio, and mirror sends its ratio to the mirror service instead of resizing
        // locally.
        when (controllerView) {
            is LiveControllerView -> {
                changeVideoRatio((controllerView as LiveControllerView).ratio)
            }

            is TTControllerView -> {
                changeVideoRatio(AspectRatio.RATIO_SOURCE)
            }

            is MirrorControllerView -> {
                changeVideoRatioForMirror((controllerView as MirrorControllerView).ratio)
            }

            is SimpleControllerView -> {
                changeVideoRatio((controllerView as SimpleControllerView).getRatio())
            }
        }
        // 显示控制器界面
        controllerView?.show()
        playerBinding.coverView.refresh()
    }

    // 手动切换播放尺寸时更新显示容器的尺寸
    private fun changeVideoRatio(ratio: AspectRatio) {
        Logger.e(
            TAG,
            "changeVideoRatio: called, mVideoWidth = ${videoWidth}, mVideoHeight = $videoHeight, ratio = $ratio"
        )
        // Without a recorded positive video size, nothing is changed.
        val videoWidth = this.videoWidth ?: return
        val videoHeight = this.videoHeight ?: return
        // The params object is changed in place and centred, so the narrower boxes sit in the
        // middle of this view.
        val lp = playerBinding.surfaceLayout.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.CENTER
        when (ratio) {
            AspectRatio.RATIO_16_9 -> {
                // The width comes from this view's measured height using integer math: 1080 gives
                // 1920, and 1000 gives 1777. Before layout both measured values are 0.
                lp.height = measuredHeight
                lp.width = measuredHeight * 16 / 9
                playerBinding.surfaceLayout.setDisplayModeParam(4)
                playerBinding.surfaceLayout.setDisplaySize(videoWidth, videoHeight)
            }

            AspectRatio.RATIO_1_1 -> {
                // This makes a square box: a measured height of 1080 gives 1080 by 1080.
                lp.height = measuredHeight
                lp.width = measuredHeight
                playerBinding.surfaceLayout.setDisplayModeParam(4)
                playerBinding.surfaceLayout.setDisplaySize(videoWidth, videoHeight)
            }

            AspectRatio.RATIO_SOURCE -> {
                lp.height = measuredHeight
                // The container takes this view's full measured size.
                lp.width = measuredWidth
                playerBinding.surfaceLayout.setDisplayModeParam(3)
                playerBinding.surfaceLayout.setDisplaySize(videoWidth, videoHeight)
            }

            else -> {}
        }
    }

    // 手动切换播放尺寸(发送给同屏服务)
    private fun changeVideoRatioForMirror(ratio: AspectRatio) {
        Logger.e(TAG, "changeVideoRatioForMirror: called, to sendMessage to change ratio to " + ratio)
        // Nothing is sent without a mirror controller. Ratios other than 16:9 and 1:1, including
        // source, send no message.
        mirrorController?.let {
            val args = JSONObject()
            when (ratio) {
                AspectRatio.RATIO_16_9 -> {
                    args.putOpt("surface_fill_type", 1)
                    // The message is a JSON string such as {"surface_fill_type":1}, addressed by
                    // the session key.
                    it.sendMessage(mSessionKey, args.toString())
                }

                AspectRatio.RATIO_1_1 -> {
                    args.putOpt("surface_fill_type", 0)
                    it.sendMessage(mSessionKey, args.toString())
                }

                else -> {}
            }
        }
    }

    /**
     * 更新网速
     */
    fun updateNetSpeed(speed: Long) {
        // Both the state view and the cover view show the same speed value.
        playerBinding.stateView.setNetSpeed(speed)
        playerBinding.coverView.setNetSpeed(speed)
    }

}
