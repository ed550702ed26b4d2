// Stand-in for the live stream player (outside engine that can't be had). It hands the real work
// to android.media.MediaPlayer: it plays the first LiveURL's main address on the given surface and
// reports prepare, size, stall, first frame, completion and errors to the ILiveListener. Options,
// the project key, the network client and the DNS settings are kept; MediaPlayer has no use for
// them.
package com.ss.videoarch.liveplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.ss.videoarch.liveplayer.log.LiveError;
import com.ss.videoarch.liveplayer.model.LiveURL;

import java.util.HashMap;
import java.util.Map;

public class VideoLiveManager {

    public enum LivePlayerState { IDLE, PLAYING, PAUSED, STOPPED }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private ILiveListener listener;
        private INetworkClient networkClient;
        private int retryTimeout;
        private String projectKey;
        private int playerType;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setRetryTimeout(int seconds) { this.retryTimeout = seconds; return this; }

        public Builder setProjectKey(String key) { this.projectKey = key; return this; }

        public Builder setNetworkClient(INetworkClient client) { this.networkClient = client; return this; }

        public Builder setListener(ILiveListener listener) { this.listener = listener; return this; }

        public Builder setForceHttpDns(boolean force) { return this; }

        public Builder setForceMelveRenHttpDns(boolean force) { return this; }

        public Builder setPlayerType(int type) { this.playerType = type; return this; }

        public VideoLiveManager build() {
            return new VideoLiveManager(listener);
        }
    }

    private final ILiveListener listener;
    private final Map<Integer, Object> options = new HashMap<>();
    private MediaPlayer player;
    private Surface surface;
    private LiveURL[] urls;
    private LivePlayerState state = LivePlayerState.IDLE;
    private boolean mute;
    private float volume = 1f;

    private VideoLiveManager(ILiveListener listener) {
        this.listener = listener;
    }

    public void setIntOption(int key, int value) { options.put(key, value); }

    public void setFloatOption(int key, float value) { options.put(key, value); }

    public void setPlayURLs(LiveURL[] urls) { this.urls = urls; }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) player.setSurface(surface);
    }

    /** Plays the main address of the first URL set by setPlayURLs. */
    public void play() {
        releasePlayer();
        if (urls == null || urls.length == 0 || urls[0] == null) {
            if (listener != null) listener.onError(new LiveError(-1, "no play url"));
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            state = LivePlayerState.PLAYING;
            if (listener != null) listener.onPrepared();
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) listener.onVideoSizeChanged(width, height);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (listener == null) return false;
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) listener.onStallStart();
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) listener.onStallEnd();
            else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) listener.onFirstFrame(true);
            return false;
        });
        player.setOnCompletionListener(mp -> {
            state = LivePlayerState.STOPPED;
            if (listener != null) listener.onCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            state = LivePlayerState.STOPPED;
            if (listener != null) listener.onError(new LiveError(what, "extra=" + extra));
            return true;
        });
        applyVolume();
        if (surface != null) player.setSurface(surface);
        try {
            player.setDataSource(urls[0].mainUrl);
        } catch (Exception e) {
            state = LivePlayerState.STOPPED;
            if (listener != null) listener.onError(new LiveError(-1, String.valueOf(e)));
            return;
        }
        player.prepareAsync();
    }

    public void stop() {
        releasePlayer();
        state = LivePlayerState.STOPPED;
    }

    public void release() {
        releasePlayer();
        state = LivePlayerState.IDLE;
    }

    public LivePlayerState getLivePlayerState() { return state; }

    public boolean isPlaying() { return state == LivePlayerState.PLAYING; }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    public float getMaxVolume() { return 1f; }

    public float getVolume() { return volume; }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(getMaxVolume(), volume));
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float level = mute ? 0f : volume;
            player.setVolume(level, level);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
