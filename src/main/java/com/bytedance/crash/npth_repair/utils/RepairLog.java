/*
 * Sends repair-module messages to Android logcat under one shared tag, but only while a
 * process-wide switch is on; it starts off, so nothing is logged until setDebuggable(true) is
 * called.
 */
package com.bytedance.crash.npth_repair.utils;

import android.util.Log;

public class RepairLog {
    private static final String TAG = "NpthRepair";

    private static boolean debuggable = false;

    public static void setDebuggable(boolean DEBUGABLE) {
        debuggable = DEBUGABLE;
    }

    public static boolean getDebuggable() {
        return debuggable;
    }

    public static void d(Object msg) {
        if (debuggable) {
            // String.valueOf turns a null msg into the text "null" instead of throwing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(Object msg) {
        if (debuggable) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg, Object obj) {
        if (debuggable) {
            // String concatenation also prints a null msg or obj as "null".
            Log.i(TAG, msg + " " + obj);
        }
    }

    public static void i(String msg, Object obj) {
        if (debuggable) {
            Log.i(TAG, msg + " " + obj);
        }
    }
}
