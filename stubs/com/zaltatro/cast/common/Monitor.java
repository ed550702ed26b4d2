// Stand-in for the cast sink SDK (com.zaltatro.cast.common): its monitor events, written to the log.
package com.zaltatro.cast.common;

import android.util.Log;

public class Monitor {
    private final String contextId;

    Monitor(String contextId) {
        this.contextId = contextId;
    }

    public void sendGardaLorAuthEvent(String result, int code) {
        Logger.log(Log.INFO, "Monitor", "[" + contextId + "] GardaLor auth: result=" + result + ", code=" + code);
    }

    public void sendSinkEvent(String event, String value) {
        Logger.log(Log.INFO, "Monitor", "[" + contextId + "] sink event " + event + ": " + value);
    }
}
