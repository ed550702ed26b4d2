// Stand-in for the live player's listener interface (outside engine that can't be had): the events
// player.live.LiveCastPlayer implements. VideoLiveManager raises onPrepared, onVideoSizeChanged,
// onCompletion, onStallStart/onStallEnd, onFirstFrame and onError.
package com.ss.videoarch.liveplayer;

import android.view.Surface;

import com.ss.videoarch.liveplayer.log.LiveError;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public interface ILiveListener {
    void onPrepared();

    void onVideoSizeChanged(int width, int height);

    void onCompletion();

    void onStallStart();

    void onStallEnd();

    void onError(LiveError error);

    void onFirstFrame(boolean firstFrame);

    void onAudioRenderStall(int reason);

    void onVideoRenderStall(int reason);

    void onMonitorLog(JSONObject event, String tag);

    void onCacheFileCompletion();

    void onResolutionDegrade(String reason);

    void onBinarySeiUpdate(ByteBuffer buffer);

    void onSeiUpdate(String sei);

    void onAbrSwitch(String resolution, int reason);

    void onHeadPoseUpdate(float x, float y, float z, float rotationX, float rotationY, float rotationZ, float rotationW);

    void onNetworkQualityChanged(int quality, String info);

    void onReportALog(int level, String message);

    void onResponseSmoothSwitch(boolean success, int code);

    void onSeiUpdate(JSONObject sei);

    void onTextureRenderDrawFrame(Surface surface);
}
