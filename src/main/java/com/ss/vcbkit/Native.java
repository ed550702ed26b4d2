/*
 * Declares static native hooks for toggling console logs, leveled log messages and trace/span ids.
 */
package com.ss.vcbkit;

import androidx.annotation.Keep;

@Keep
class Native {
    public Native() {
    }

    public static native void setConsoleLog(boolean on);

    public static native void nativeLog(int level, String tag, String message);

    public static native void setHubbleTrace(long traceId, long spanId);
}
