package com.cyvarel.cast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.binding.FragmentCastBinding
import app.context.AppContextProvider
import app.display.SessionView
import app.tracker.CastEvent
import app.tracker.CastViewModel
import app.tracker.MirrorEvent
import app.tracker.PlayerEvent
import app.tracker.TrackerViewModel
import app.tracker.TrackerViewModelFactory
import cast.CastStatusListener.CastErrorCode
import cast.EasyCastManager.PlayerType
import com.cyvarel.common.BaseApplication
import com.cyvarel.easycast.entity.EzSessionInfo
import logging.Logger
import screencast.report.EndType

/**
 * The cast screen (nav destination cast_fragment): one SessionView per session key, fed by the
 * CastViewModel's protocol, player and mirror events. When the last session ends it goes back to
 * the home screen.
 */
class CastFragment : Fragment() {

    companion object {
        private const val TAG = "CastFragment"
    }

    private val castViewModel: CastViewModel by activityViewModels {
        TrackerViewModelFactory(requireActivity().application)
    }

    private val trackerViewModel by lazy {
        (AppContextProvider.getContext() as BaseApplication).component.get(TrackerViewModel::class.java)
    }

    private var binding: FragmentCastBinding? = null

    private val sessionViews = HashMap<String, SessionView>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentCastBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        castViewModel.protocolEventLiveData.observe(viewLifecycleOwner) { onProtocolEvent(it) }
        // Player and mirror events keep their last value; one left from an earlier session is not
        // replayed to this screen (a returning sender gets the same session key).
        val staleVideo = castViewModel.videoLiveData.value
        val staleMirror = castViewModel.mirrorLiveData.value
        castViewModel.videoLiveData.observe(viewLifecycleOwner) { if (it !== staleVideo) onPlayerEvent(it) }
        castViewModel.mirrorLiveData.observe(viewLifecycleOwner) { event ->
            if (event === staleMirror) return@observe
            when (event) {
                is MirrorEvent.MirrorSessionSize ->
                    sessionViews[event.sessionKey]?.onVideoSizeChanged(event.ezSessionInfo, event.width, event.height)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        sessionViews.clear()
        binding = null
    }

    private fun onProtocolEvent(event: CastEvent) {
        when (event) {
            is CastEvent.SessionStartEvent -> obtainSessionView(event.sessionKey, event.ezSessionInfo)

            // The protocol's onCast: a URL or a mirror to show in the session.
            is CastEvent.ReceiveEvent -> receiveCast(event.sessionKey, event.ezSessionInfo)

            // The protocol's onUpdate.
            is CastEvent.SessionUpdateEvent -> sessionViews[event.sessionKey]?.setMediaInfo(event.ezSessionInfo)

            // The protocol's onStop: the sender ended the cast.
            is CastEvent.SessionFinishedEvent -> {
                trackerViewModel.reportEndReceiveCast(event.sessionKey, EndType.Disconnect)
                finishSession(event.sessionKey)
            }

            // Toasts and ends the session as a player error of the same kind does.
            is CastEvent.FailureEvent ->
                sessionViews[event.sessionKey]?.onPlayError(CastErrorCode.valueOf(event.error.name))

            // Toasted by the home screen.
            is CastEvent.CaseEvent -> {}
        }
    }

    private fun onPlayerEvent(event: PlayerEvent) {
        when (event) {
            is PlayerEvent.PrepareEvent -> sessionViews[event.sessionKey]?.onPrepare()
            is PlayerEvent.PlayEvent -> sessionViews[event.sessionKey]?.onPrepared(event.ezSessionInfo)
            is PlayerEvent.SizeChangedEvent ->
                sessionViews[event.sessionKey]?.onVideoSizeChanged(event.ezSessionInfo, event.width, event.height)
            is PlayerEvent.PlayStateEvent -> sessionViews[event.sessionKey]?.onPlayStateChanged(event.playState)
            is PlayerEvent.SeekEvent -> sessionViews[event.sessionKey]?.onSeekTo(event.position)
            is PlayerEvent.ProgressEvent -> sessionViews[event.sessionKey]?.updateNetSpeed(event.speed)
            // The player's onBufferStart: shows the loading state.
            is PlayerEvent.BufferStartEvent -> sessionViews[event.sessionKey]?.showStateLoading()
            // The player's onBufferEnd: takes the loading state away.
            is PlayerEvent.BufferEndEvent -> sessionViews[event.sessionKey]?.refreshStateView()
            is PlayerEvent.CompleteEvent -> sessionViews[event.sessionKey]?.onPlaybackCompleted()
            is PlayerEvent.ErrorEvent -> sessionViews[event.sessionKey]?.onPlayError(event.err)
        }
    }

    private fun obtainSessionView(sessionKey: String, info: EzSessionInfo): SessionView {
        sessionViews[sessionKey]?.let { return it }
        Logger.e(TAG, "add SessionView, sessionKey = $sessionKey")
        val sessionView = SessionView(requireContext(), sessionKey)
        sessionView.setEzVideoController(castViewModel.getPlayer())
        sessionView.setEzMirrorController(castViewModel.getMirrorController())
        sessionView.setMediaInfo(info)
        sessionView.setFinishCastUnit { key -> finishSession(key) }
        sessionViews[sessionKey] = sessionView
        binding?.sessionViewContainer?.addView(
            sessionView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        sessionView.requestFocus()
        return sessionView
    }

    private fun receiveCast(sessionKey: String, info: EzSessionInfo) {
        Logger.e(TAG, "receiveCast: sessionKey = $sessionKey, mirror = ${info.isMirrorMode()}, url = ${info.url}")
        trackerViewModel.reportReceiveScreencastRequest(true, info)
        val sessionView = obtainSessionView(sessionKey, info)
        sessionView.setMediaInfo(info)
        if (info.isMirrorMode()) {
            // The surface layout is cleared first, then the SDK loads the mirror into it.
            sessionView.attachSurface(null, PlayerType.MIRROR)
            castViewModel.bindVideoContainer(sessionKey, sessionView.getDisplayContainer())
        } else if (!castViewModel.isSamePlaySession(sessionKey, info.url)) {
            val url = info.url
            castViewModel.setSessionSource(sessionKey, url)
            sessionView.attachSurface(object : SurfaceHolder.Callback2 {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    castViewModel.bindSurface(sessionKey, holder.surface, url, null)
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

                override fun surfaceDestroyed(holder: SurfaceHolder) {}

                override fun surfaceRedrawNeeded(holder: SurfaceHolder) {}
            }, castViewModel.getPlayerType(sessionKey))
        }
    }

    /**
     * Ends one session: releases its player, tells the sender, removes its view, and goes back
     * home when no session is left.
     */
    private fun finishSession(sessionKey: String) {
        Logger.e(TAG, "finishSession: sessionKey = $sessionKey")
        castViewModel.removeSession(sessionKey)
        castViewModel.disconnectSession(sessionKey)
        sessionViews.remove(sessionKey)?.let { binding?.sessionViewContainer?.removeView(it) }
        if (sessionViews.isEmpty() && isAdded) {
            findNavController().popBackStack()
        }
    }
}
