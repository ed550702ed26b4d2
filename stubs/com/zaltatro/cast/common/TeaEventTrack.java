// Stand-in for the cast sink SDK (com.zaltatro.cast.common): its indicator events, written to the log.
package com.zaltatro.cast.common;

import android.util.Log;
import java.util.Map;

public final class TeaEventTrack {
    public static final String BYTECASTSDK_INDICATOR_AUTH = "bytecastsdk_indicator_auth";
    public static final String BYTECASTSDK_INDICATOR_AUTH_TIME = "bytecastsdk_indicator_auth_time";
    public static final String BYTECASTSDK_INDICATOR_START_SERVER_ERROR = "bytecastsdk_indicator_start_server_error";

    private static final TeaEventTrack instance = new TeaEventTrack();

    /** True when the events come from the sending side, false for the sink. */
    public boolean isSource = true;

    private TeaEventTrack() {}

    public static TeaEventTrack getInstance() {
        return instance;
    }

    public void trackSinkEvent(String event, Map<String, String> params) {
        Logger.log(Log.INFO, "TeaEventTrack", (isSource ? "source " : "sink ") + event + " " + params);
    }
}
