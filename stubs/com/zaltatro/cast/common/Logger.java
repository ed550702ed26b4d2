// Stand-in for the cast sink SDK (com.zaltatro.cast.common): its log-level switch. Only the members the app calls.
package com.zaltatro.cast.common;

import android.util.Log;

public final class Logger {
    private static volatile int logLevel = Log.INFO;

    private Logger() {}

    /** Sets the lowest android.util.Log priority the SDK writes (3 debug, 4 info, ...). */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void log(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, msg);
        }
    }
}
