// Stand-in for the cast sink SDK (com.zaltatro.cast.common): control of an active client.
package com.zaltatro.cast.common.api.multiple;

public interface IMultipleActiveControl {
    void stop(String clientId, boolean notifySource);

    void setPlayerVolume(String clientId, float volume);
}
