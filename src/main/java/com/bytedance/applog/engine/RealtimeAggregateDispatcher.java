/*
 * Batches event data around configured trigger events before handing it to an IRealtimeSender.
 * When disabled, or when no window is open and the batch has no trigger event, dispatch forwards
 * data straight to the sender. A batch that contains a trigger event opens a buffering window.
 * Later batches pile up in mBuffer until the delayed flush, posted on the work handler, sends them
 * as one list. The enabled flag, window length and trigger names are static, so every instance
 * shares them.
 */
package com.bytedance.applog.engine;

import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.applog.store.BaseData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RealtimeAggregateDispatcher {
    private static volatile boolean sEnabled;
    private static volatile long sWindowMs = 500L;
    /**
     * Replaced whole by setTriggerEvents rather than changed in place, and the getter returns a
     * copy.
     */
    private static volatile Set<String> sTriggerEvents = new HashSet<>();
    private final Handler mWorkHandler;
    private final IRealtimeSender mSender;
    /**
     * Set by a trigger batch and cleared by flush; while it is set, every dispatched batch is
     * buffered, whether or not it holds a trigger.
     */
    private volatile boolean mWindowOpen;
    private final ArrayList<BaseData> mBuffer = new ArrayList<>();
    private final Runnable mFlushRunnable = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public RealtimeAggregateDispatcher(Handler handler, IRealtimeSender sender) {
        this.mWorkHandler = handler;
        this.mSender = sender;
    }

    public interface IRealtimeSender {
        void send(List<BaseData> data);
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static long getWindowMs() {
        return sWindowMs;
    }

    public static void setWindowMs(long windowMs) {
        sWindowMs = windowMs;
    }

    public static Set<String> getTriggerEvents() {
        return new HashSet<>(sTriggerEvents);
    }

    public static void setTriggerEvents(Set<String> triggerEvents) {
        // Passing null clears all triggers, so dispatch passes everything through even when
        // enabled.
        sTriggerEvents = triggerEvents == null ? new HashSet<String>() : new HashSet<>(triggerEvents);
    }

    public void dispatch(List<BaseData> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (!isEnabled()) {
            mSender.send(data);
            return;
        }
        if (mWindowOpen) {
            mBuffer.addAll(data);
            return;
        }
        // A trigger event opens a window; everything arriving until it closes is sent together
        if (containsTrigger(data)) {
            mBuffer.addAll(data);
            mWindowOpen = true;
            // With the default 500 ms, batches dispatched within 500 ms after the trigger go out
            // together in one send.
            mWorkHandler.postDelayed(mFlushRunnable, getWindowMs());
            return;
        }
        mSender.send(data);
    }

    private boolean containsTrigger(List<BaseData> data) {
        for (BaseData baseData : data) {
            String eventName = baseData.getEventName();
            // Events with a null or empty name never open a window.
            if (!TextUtils.isEmpty(eventName) && sTriggerEvents.contains(eventName)) {
                return true;
            }
        }
        return false;
    }

    private void flush() {
        if (mBuffer.isEmpty()) {
            mWindowOpen = false;
            return;
        }
        // The sender gets a copy, so clearing mBuffer for the next window leaves the sent list
        // intact.
        ArrayList<BaseData> copy = new ArrayList<>(mBuffer);
        mBuffer.clear();
        mWindowOpen = false;
        mSender.send(copy);
    }
}
