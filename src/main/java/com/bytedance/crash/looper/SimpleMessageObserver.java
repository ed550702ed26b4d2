/*
 * Times each dispatched looper message and keeps a copy of the message that was running when an
 * AnrDumper trace dump began. That copy is written to disk and later compared against the ANR's
 * main-thread CPU time. messageDispatchStarting and messageDispatched keep mCurrentMessage up to
 * date. beforeDumpTrace copies it into mAnrMessage, and afterDumpTrace publishes that copy as
 * mDumpMessage. dumpMessages writes the published copy as JSON to sample_message.txt, and
 * pushAnrDataToFilters reads that file back to tag an event.
 */
package com.bytedance.crash.looper;

import android.os.Message;
import android.os.SystemClock;

import com.bytedance.crash.anr.AnrDumper;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleMessageObserver implements MessageObserver, AnrDumper.DumpTraceCallback {

    /**
     * Holds the timing of the latest message; recordStart clears the end fields, so endTime is 0
     * while a message is still running.
     */
    private final HistoryMessage mCurrentMessage = new HistoryMessage();
    /**
     * Holds the copy taken when a dump begins; reset returns it to all zeros after each dump.
     */
    private final HistoryMessage mAnrMessage = new HistoryMessage();
    /**
     * True only between a beforeDumpTrace that took a copy and the afterDumpTrace that follows it.
     */
    private volatile boolean mIsDumping = false;
    private volatile HistoryMessage mDumpMessage;

    @Override
    public void start() {
        AnrDumper.registerDumpTraceCallback(this);
    }

    @Override
    public void stop() {
    }

    @Override
    public synchronized void beforeDumpTrace() {
        // A copy is taken only when mAnrMessage has no recorded end, that is, when it is empty or
        // still waiting for its message to finish.
        mIsDumping = (mAnrMessage.endTime <= 0);
        if (mIsDumping) {
            // If the current message has already ended, the copy carries its endTime, so
            // messageDispatched leaves that end alone.
            mCurrentMessage.copy(mAnrMessage);
        }
    }

    @Override
    public synchronized void afterDumpTrace() {
        if (!mIsDumping) {
            return;
        }
        // Each dump publishes a new object, so a copy already held by dumpMessages is never
        // changed by the reset below.
        mDumpMessage = new HistoryMessage();
        mAnrMessage.copy(mDumpMessage);
        mAnrMessage.reset();
        mIsDumping = false;
    }

    @Override
    public void dumpMessages(File logDir) {
        // Reading the field once lets the identity check below clear exactly the copy that was
        // written.
        HistoryMessage dumpMessage = mDumpMessage;
        if (dumpMessage == null) {
            return;
        }
        JSONObject data = dumpMessage.toJson();
        if (data == null) {
            return;
        }
        File traceFile = new File(logDir, "sample_message.txt");
        try {
            FileUtils.writeFile(traceFile, data.toString(), false);
        } catch (IOException ignored) {
        }
        // Cleared even if the write failed, so one snapshot is written at most once. A snapshot
        // published meanwhile is kept for the next dump.
        synchronized (this) {
            if (mDumpMessage == dumpMessage) {
                mDumpMessage = null;
            }
        }
    }

    @Override
    public synchronized void messageDispatchStarting(String message) {
        mCurrentMessage.recordStart();
    }

    @Override
    public synchronized void messageDispatched(String message, Message msg) {
        mCurrentMessage.recordEnd();

        // Records the end only for the message that was still running when the dump started.
        if (mIsDumping && mAnrMessage.endTime == 0) {
            mAnrMessage.recordEnd();
        }
    }

    /**
     * Tags event with whether the main-thread CPU time, main_thread_cpu_tick times jiffy, falls
     * inside the CPU-time window recorded in sample_message.txt.
     */
    public static void pushAnrDataToFilters(JSONObject jsonObject, JSONObject event, File logDir) {
        File messageInfoFile = new File(logDir, "sample_message.txt");
        if (!messageInfoFile.exists()) {
            return;
        }
        // optLong and optInt return 0 for missing keys, so only an explicitly negative tick stops
        // here.
        long mainTick = jsonObject.optLong("main_thread_cpu_tick");
        int jiffy = jsonObject.optInt("jiffy");
        if (mainTick < 0) {
            return;
        }
        try {
            long mainCpuTime = mainTick * jiffy;
            String stringFile = FileUtils.readFile(messageInfoFile);

            JSONObject json = new JSONObject(stringFile);

            // toJson omits non-positive fields, so -1 here means the value was never recorded.
            long startCpuTime = json.optLong("startCpuTime", -1);
            long endCpuTime = json.optLong("endCpuTime", -1);

            if (startCpuTime == -1 && endCpuTime == -1) {
                return;
            }

            // A start with no end means the message was still running when the copy was published;
            // it is flagged without the trace_evil_from_sample marker.
            if (startCpuTime != -1 && endCpuTime == -1) {
                JSONUtils.put(event, "npth_message_trace_is_evil", String.valueOf(true));
                return;
            }
            // Rounds both bounds down to a multiple of 10: start 1234 and end 1567 become 1230 and
            // 1560, so a mainCpuTime of 1500 is inside and 1560 is not. A missing start of -1
            // becomes 0 because integer division truncates toward zero.
            startCpuTime = startCpuTime / 10 * 10;
            endCpuTime = endCpuTime / 10 * 10;
            boolean isEvil = (mainCpuTime >= startCpuTime && mainCpuTime < endCpuTime);

            JSONUtils.put(event, "trace_evil_from_sample", "1");
            JSONUtils.put(event, "npth_message_trace_is_evil", String.valueOf(isEvil));
        } catch (JSONException | IOException ignored) {
        }
    }

    /**
     * Stores wall-clock times from System.currentTimeMillis and calling-thread CPU times from
     * SystemClock.currentThreadTimeMillis.
     */
    public static class HistoryMessage {
        public long startTime;
        private long endTime;
        private long startCpuTime;
        private long endCpuTime;
        private HistoryMessage next;

        private HistoryMessage() {
        }

        /**
         * Locks only this instance, not target.
         */
        private synchronized void copy(HistoryMessage target) {
            target.startTime = this.startTime;
            target.endTime = this.endTime;
            target.startCpuTime = this.startCpuTime;
            target.endCpuTime = this.endCpuTime;
            target.next = this.next;
        }

        private synchronized void reset() {
            startTime = 0;
            endTime = 0;
            startCpuTime = 0;
            endCpuTime = 0;
            next = null;
        }

        private synchronized void recordEnd() {
            endTime = System.currentTimeMillis();
            endCpuTime = SystemClock.currentThreadTimeMillis();
        }

        private synchronized void recordStart() {
            startTime = System.currentTimeMillis();
            startCpuTime = SystemClock.currentThreadTimeMillis();
            endCpuTime = 0;
            endTime = 0;
        }

        public JSONObject toJson() {
            try {
                JSONObject jsonObject = new JSONObject();
                if (startTime > 0) {
                    jsonObject.put("startTime", startTime);
                }
                if (endTime > 0) {
                    jsonObject.put("endTime", endTime);
                }
                if (startCpuTime > 0) {
                    jsonObject.put("startCpuTime", startCpuTime);
                }
                if (endCpuTime > 0) {
                    jsonObject.put("endCpuTime", endCpuTime);
                }
                return jsonObject;
            } catch (JSONException e) {
                // A null result makes dumpMessages skip writing the file.
                return null;
            }

        }
    }
}
