/*
 * Finds the main thread's MessageQueue, caches it in a static field, and reports whether it is
 * idle; isIdle returns false below API 23 or when no queue is found.
 */
package com.bytedance.crash.looper;

import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;

import com.bytedance.crash.util.ReflexHelper;

public class MessageQueueWrapper {
    private static MessageQueue mMessageQueue = null;

    public static MessageQueue get() {
        // A null result is not cached, so later calls retry the lookup.
        if (mMessageQueue == null) {
            mMessageQueue = getMainMessageQueue();
        }
        return mMessageQueue;
    }

    private static MessageQueue getMainMessageQueue() {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return null;
        }

        MessageQueue queue;
        if (looper == Looper.myLooper()) {
            queue = Looper.myQueue();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                queue = looper.getQueue();
            } else {
                queue = (MessageQueue) ReflexHelper.getObject("mQueue", looper);
            }
        }
        return queue;
    }

    public static boolean isIdle() {
        if (Build.VERSION.SDK_INT >= 23) {
            MessageQueue queue = MessageQueueWrapper.get();
            if (queue != null) {
                return queue.isIdle();
            }
        }
        return false;
    }
}
