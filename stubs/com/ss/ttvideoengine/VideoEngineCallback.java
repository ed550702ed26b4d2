// Stand-in for the TT video engine's callback interface (outside engine that can't be had): the
// events app.player.CastPlayer handles, delivered on the thread that created the engine.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

public interface VideoEngineCallback {
    void onBufferStart(int reason, int afterFirstFrame, int action);

    void onBufferEnd(int code);

    void onVideoSizeChanged(TTVideoEngine engine, int width, int height);

    void onSARChanged(int num, int den);

    default void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {
    }

    void onPrepare(TTVideoEngine engine);

    void onPrepared(TTVideoEngine engine);

    void onCompletion(TTVideoEngine engine);

    void onError(Error error);
}
