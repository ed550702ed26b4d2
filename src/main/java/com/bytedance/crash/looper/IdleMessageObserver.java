/*
 * Delays recording until the queue returned by MessageQueueWrapper first goes idle. start()
 * registers this object as an idle handler, and queueIdle() runs the parent start(), returning
 * false so the handler is removed after that one call. A null queue is only logged.
 */
package com.bytedance.crash.looper;

import android.os.MessageQueue;

import com.bytedance.crash.util.NpthLog;

public class IdleMessageObserver extends FullMessageObserver implements MessageQueue.IdleHandler {

    public IdleMessageObserver() {
        super(false);
    }

    @Override
    public boolean queueIdle() {
        super.start();
        return false;
    }

    @Override
    public void start() {
        MessageQueue queue = MessageQueueWrapper.get();

        if (queue != null) {
            queue.addIdleHandler(this);
        } else {
            NpthLog.i("IdleMessageObserver start failed, queue is null");
        }
    }
}
