/*
 * Delays full message recording by 30 seconds: start() posts a task to the default work thread,
 * and that task runs the parent start(), with redex support off.
 */
package com.bytedance.crash.looper;

import com.bytedance.crash.runtime.DefaultWorkThread;

public class DeferredMessageObserver extends FullMessageObserver {

    public DeferredMessageObserver() {
        super(false);
    }

    private void startSuper() {
        super.start();
    }

    @Override
    public void start() {
        DefaultWorkThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSuper();
            }
        }, 30 * 1000);
    }
}
