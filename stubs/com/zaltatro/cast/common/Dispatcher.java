// Stand-in for the cast sink SDK (com.zaltatro.cast.common): its threads. SDK work runs on one
// "GardaLor" thread in call order; callbacks to the app are posted to the main thread.
package com.zaltatro.cast.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class Dispatcher {
    private static volatile Dispatcher instance;
    private static volatile String compatibleConfig;

    private final Handler gardaLorHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Dispatcher() {
        HandlerThread thread = new HandlerThread("GardaLor");
        thread.start();
        gardaLorHandler = new Handler(thread.getLooper());
    }

    /** Names the side ("sink" or "source") the dispatcher works for; logged with each start. */
    public static void enableCompatibleConfig(String config) {
        compatibleConfig = config;
        Logger.log(android.util.Log.INFO, "Dispatcher", "enableCompatibleConfig: " + config);
    }

    public static Dispatcher getInstance() {
        if (instance == null) {
            synchronized (Dispatcher.class) {
                if (instance == null) {
                    instance = new Dispatcher();
                }
            }
        }
        return instance;
    }

    public void runOnGardaLorThread(Runnable runnable) {
        if (Looper.myLooper() == gardaLorHandler.getLooper()) {
            runnable.run();
        } else {
            gardaLorHandler.post(runnable);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
