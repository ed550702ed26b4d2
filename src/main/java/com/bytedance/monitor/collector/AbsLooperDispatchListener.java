/*
 * Base listener for looper message dispatch: dispatchStart sets a volatile flag that the
 * two-argument dispatchEnd clears before delegating. isValid defaults to false.
 */
package com.bytedance.monitor.collector;

import android.os.Message;

public abstract class AbsLooperDispatchListener {

    public volatile boolean isHasDispatchStart = false;
    public static long uptime;
    public static long cpuTime;

    public void dispatchStart(String source) {
        this.isHasDispatchStart = true;
    }

    public void dispatchEnd(String source) {
    }

    /**
     * Clears the flag first, then hands off to the overridable one-argument form.
     */
    public void dispatchEnd(String source, Message message) {
        this.isHasDispatchStart = false;
        this.dispatchEnd(source);
    }

    public boolean isValid() {
        return false;
    }
}
