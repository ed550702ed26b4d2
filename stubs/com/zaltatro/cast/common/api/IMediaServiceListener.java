// Stand-in for the cast sink SDK (com.zaltatro.cast.common): reverse control from the sender to the sink's player.
package com.zaltatro.cast.common.api;

public interface IMediaServiceListener {
    /** "PLAYING", "PAUSED_PLAYBACK" or "STOPPED". */
    String getPlayState(String clientId);

    void onPlay(String clientId, float speed);

    void onSpeed(String clientId, float speed);

    void onPause(String clientId);

    void onStop(String clientId);

    int getDuration(String clientId);

    int getCurrentPosition(String clientId);

    void onSeek(String clientId, long position, int mode);

    /** Volume in percent; -1 when the sink does not know it. */
    default int getVolume(String clientId) {
        return -1;
    }

    void onVolume(String clientId, int volume);
}
