/*
 * Routes tagged log messages either to VeLivePlayerLog, when isVolcBaseLogExist reports it
 * present, or to android.util.Log filtered by a shared static level. Each of i, w, e and d makes
 * that choice on every call, so the level set through setLogLevel filters only the
 * android.util.Log path. t adds its own level gate and splits long text into chunks passed to i.
 */
package com.ss.videoarch.liveplayer.log;

import android.util.Log;

public final class MyLog {
    /**
     * Threshold for the android.util.Log path; a call prints when its level constant compares
     * greater than or equal to this value in the enum's declaration order.
     */
    public static VeLivePlayerLogConfig.VeLivePlayerLogLevel mLogLevel = VeLivePlayerLogConfig.VeLivePlayerLogLevel.VeLivePlayerLogLevelInfo;

    private MyLog() {

    }

    public static void i(String tag, String text) {
        if (VeLivePlayerLog.isVolcBaseLogExist()) {
            VeLivePlayerLog.i(tag, text);
        } else if (VeLivePlayerLogConfig.VeLivePlayerLogLevel.VeLivePlayerLogLevelInfo.compareTo(mLogLevel) >= 0) {
            Log.i(tag, text);
        }
    }

    public static void w(String tag, String text) {
        if (VeLivePlayerLog.isVolcBaseLogExist()) {
            VeLivePlayerLog.w(tag, text);
        } else if (VeLivePlayerLogConfig.VeLivePlayerLogLevel.VeLivePlayerLogLevelWarn.compareTo(mLogLevel) >= 0) {
            Log.w(tag, text);
        }
    }

    public static void e(String tag, String text) {
        if (VeLivePlayerLog.isVolcBaseLogExist()) {
            VeLivePlayerLog.e(tag, text);
        } else if (VeLivePlayerLogConfig.VeLivePlayerLogLevel.VeLivePlayerLogLevelError.compareTo(mLogLevel) >= 0) {
            Log.e(tag, text);
        }
    }

    public static void d(String tag, String text) {
        if (VeLivePlayerLog.isVolcBaseLogExist()) {
            VeLivePlayerLog.d(tag, text);
        } else if (VeLivePlayerLogConfig.VeLivePlayerLogLevel.VeLivePlayerLogLevelDebug.compareTo(mLogLevel) >= 0) {
            Log.d(tag, text);
        }
    }

    public static void setLogLevel(VeLivePlayerLogConfig.VeLivePlayerLogLevel logLevel) {
        mLogLevel = logLevel;
    }

    public static void t(String tag, String msg) {
        // Unlike i, this gate applies even when VeLivePlayerLog is present, and a null or empty
        // tag or text is dropped.
        if (VeLivePlayerLogConfig.VeLivePlayerLogLevel.VeLivePlayerLogLevelInfo.compareTo(mLogLevel) < 0
                || tag == null || tag.length() == 0
                || msg == null || msg.length() == 0) {
            return;
        }

        // A 7000-char text goes out as three calls covering 0-3072, 3072-6144 and 6144-7000; the
        // last end is clamped to the length.
        int segmentSize = 3 * 1024;
        int length = msg.length();
        if (length <= segmentSize) {// 长度小于等于限制直接打印
            i(tag, msg);
        } else {
            for (int start = 0; start < length; start += segmentSize) {// 循环分段打印日志
                int end = start + segmentSize;
                i(tag, msg.substring(start, end <= length ? end : length));
            }
        }
    }
}
