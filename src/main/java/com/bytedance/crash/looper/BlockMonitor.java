/*
 * Wraps a native stack-trace collector. create() asks the native bridge for a handle that keeps up
 * to STACK_TRACE_COUNT traces, and returns null when that handle is 0. Each run() captures one
 * trace into the handle. dumpBlockedMainStack writes the collected traces to the block-stack file
 * under a directory.
 */
package com.bytedance.crash.looper;

import com.bytedance.crash.jni.NativeBridge;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockMonitor implements Runnable {

    private static final int STACK_TRACE_COUNT = 5;

    static final int BLOCK_INTERVAL_MS = 3000;

    private final long mNativeHandle;

    private BlockMonitor(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    public static BlockMonitor create() {
        long nativeHandle = NativeBridge.nativeStackTraceCollectorCreate(STACK_TRACE_COUNT);
        if (nativeHandle != 0) {
            return new BlockMonitor(nativeHandle);
        }
        return null;
    }

    /**
     * Returns the trace of the first entry whose time lies in [msgStartTime, msgStartTime +
     * msgCost], both ends included. For example, start 1000 with cost 200 accepts times 1000
     * through 1200. No match, or a null array, gives null.
     */
    public static String transArrayToString(JSONArray stackList, long msgStartTime, long msgCost) {
        if (stackList == null) {
            return null;
        }
        long msgEndTime = msgStartTime + msgCost;

        for (int i = 0; i < stackList.length(); i++) {
            JSONObject indexJson = stackList.optJSONObject(i);

            long t = indexJson.optLong("time");

            if (t >= msgStartTime && t <= msgEndTime) {
                return indexJson.optString("trace");
            }
        }
        return null;
    }

    public void dumpBlockedMainStack(File dir) {
        File file = FullJsonFormat.getBlockStackFile(dir);
        NativeBridge.nativeStackTraceCollectorDump(mNativeHandle, file.getAbsolutePath());
    }

    @Override
    public void run() {
        NativeBridge.nativeStackTraceCollectorCapture(mNativeHandle);
    }
}
