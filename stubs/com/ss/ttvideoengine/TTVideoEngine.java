// Stand-in for the TT video engine (outside engine that can't be had). It hands the real work to
// android.media.MediaPlayer: URL playback, surface, volume, seek, buffering and size events.
// Playback states as app.player.CastPlayer reads them: 0 stopped, 1 playing, 2 paused, 3 error.
// The speed option (63) answers the KB/s this device received since its previous read, measured with
// TrafficStats; the decryption key is kept but MediaPlayer cannot use it.
package com.ss.ttvideoengine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.view.Surface;

import com.ss.ttvideoengine.utils.Error;

import java.util.HashMap;
import java.util.Map;

public class TTVideoEngine {
    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_ERROR = 3;

    public interface SeekCompletionListener {
        void onCompletion(boolean success);
    }

    private final Map<Integer, Integer> intOptions = new HashMap<>();
    private MediaPlayer player;
    private VideoEngineCallback callback;
    private Surface surface;
    private String url;
    private String decryptionKey;
    private int state = PLAYBACK_STATE_STOPPED;
    private boolean prepared;
    private boolean mute;
    private float volume = 1f;
    private int videoWidth;
    private int videoHeight;
    private long lastRxBytes = TrafficStats.UNSUPPORTED;
    private long lastRxTime;

    public TTVideoEngine(Context context, int type) {
    }

    public void setIntOption(int key, int value) {
        intOptions.put(key, value);
    }

    /** Option 63: download speed in KB/s since the previous read; 0 on the first read after play. */
    public long getLongOption(int key) {
        if (key != 63) return 0L;
        long bytes = TrafficStats.getTotalRxBytes();
        long now = SystemClock.elapsedRealtime();
        long speed = 0L;
        if (bytes != TrafficStats.UNSUPPORTED && lastRxBytes != TrafficStats.UNSUPPORTED && now > lastRxTime) {
            speed = Math.max(0L, (bytes - lastRxBytes) * 1000 / 1024 / (now - lastRxTime));
        }
        lastRxBytes = bytes;
        lastRxTime = now;
        return speed;
    }

    public void setVideoEngineCallback(VideoEngineCallback callback) {
        this.callback = callback;
    }

    public void setDirectURL(String url) {
        this.url = url;
    }

    public void setDecryptionKey(String key) {
        this.decryptionKey = key;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) player.setSurface(surface);
    }

    /** Starts the URL set by setDirectURL: prepares asynchronously and plays once prepared. */
    public void play() {
        releasePlayer();
        prepared = false;
        lastRxBytes = TrafficStats.UNSUPPORTED;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) callback.onPrepared(this);
            mp.start();
            setState(PLAYBACK_STATE_PLAYING);
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            if (callback != null) callback.onVideoSizeChanged(this, width, height);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (callback == null) return false;
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                callback.onBufferStart(extra, prepared ? 1 : 0, 0);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onBufferEnd(extra);
            }
            return false;
        });
        player.setOnCompletionListener(mp -> {
            setState(PLAYBACK_STATE_STOPPED);
            if (callback != null) callback.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail(what, "what=" + what + ", extra=" + extra);
            return true;
        });
        applyVolume();
        if (surface != null) player.setSurface(surface);
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            fail(-1, String.valueOf(e));
            return;
        }
        if (callback != null) callback.onPrepare(this);
        player.prepareAsync();
    }

    /** Resumes after pause. */
    public void start() {
        if (player != null && prepared) {
            player.start();
            setState(PLAYBACK_STATE_PLAYING);
        }
    }

    public void pause() {
        if (player != null && prepared) {
            player.pause();
            setState(PLAYBACK_STATE_PAUSED);
        }
    }

    public void stop() {
        if (player != null && prepared) player.stop();
        prepared = false;
        setState(PLAYBACK_STATE_STOPPED);
    }

    public void release() {
        releasePlayer();
        callback = null;
    }

    public void seekTo(int msec, SeekCompletionListener listener) {
        if (player == null || !prepared) {
            if (listener != null) listener.onCompletion(false);
            return;
        }
        player.setOnSeekCompleteListener(mp -> {
            if (listener != null) listener.onCompletion(true);
        });
        player.seekTo(msec);
    }

    public int getPlaybackState() {
        return state;
    }

    public int getCurrentPlaybackTime() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setIsMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    public float getVolume() {
        return volume;
    }

    public float getMaxVolume() {
        return 1f;
    }

    public void setVolume(float left, float right) {
        this.volume = Math.max(0f, Math.min(getMaxVolume(), Math.max(left, right)));
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float level = mute ? 0f : volume;
            player.setVolume(level, level);
        }
    }

    private void fail(int code, String description) {
        setState(PLAYBACK_STATE_ERROR);
        if (callback != null) callback.onError(new Error(code, description));
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (callback != null) callback.onPlaybackStateChanged(this, newState);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
