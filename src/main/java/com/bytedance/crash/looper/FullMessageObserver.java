/*
 * Records the looper's message dispatches and dumps them to files on request. Each dispatch start
 * and end reaches onMessage, which measures wall and thread CPU time since the previous boundary
 * and passes them to the current state. The running state packs them into history. During a dump,
 * a dumping state records the blocked message and every message dispatched after it. dumpMessages
 * runs on another thread: it switches to the dumping state and writes the current, history and
 * pending files through FullJsonFormat. Recording returns to running once both threads have done
 * their part.
 */
package com.bytedance.crash.looper;

import android.os.Build;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.bytedance.crash.runtime.DefaultWorkThread;
import com.bytedance.crash.util.ReflexHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullMessageObserver implements MessageObserver {
    private static final int ANDROID_17_SDK_INT = 37;
    /**
     * Caps both the number of messages read from the queue and the number of entries written to
     * pending.json.
     */
    private static final int PENDING_MESSAGE_MAX_COUNT = 200;
    private BlockMonitor mBlockMonitor;
    /**
     * Null until start() and after stop(). Calls into the state run under this object's lock, so a
     * state switch cannot interleave with one.
     */
    private volatile RecordingState mCurrentState;
    /**
     * These four fields describe the previous dispatch boundary. Only onMessage writes them, and
     * dumpMessages reads them from its own thread.
     */
    private boolean mIsJavaMessage;
    private long mLastCpuTime;
    private long mLastUpTime;
    private long mLastWallTime;
    private RecordingStateRunning mRunningState;

    /**
     * useRedex goes to the static LooperMessage.setRedexSupported rather than to this instance.
     */
    public FullMessageObserver(boolean useRedex) {
        LooperMessage.setRedexSupported(useRedex);
    }

    private void changeState(RecordingState newState) {
        synchronized (this) {
            mCurrentState = newState;
        }
    }

    private static boolean isAndroid17OrAbove() {
        return Build.VERSION.SDK_INT >= ANDROID_17_SDK_INT;
    }

    @Override
    public void dumpMessages(File dir) {
        // During a dump the state is the dumping one, so a second dump returns here at once.
        if (mCurrentState != mRunningState) {
            return;
        }
        RecordingStateDumping dumpingState = new RecordingStateDumping();
        RecordingStateRunning runningState = (RecordingStateRunning) mCurrentState;
        // Switching before reading the last-boundary fields sends every later boundary to the
        // dumping state, whose first call records the message blocked now.
        dumpingState.changeStateBeforeDumping();
        long lastWallTime = mLastWallTime;
        long lastCpuTime = mLastCpuTime;
        boolean isJavaMessage = mIsJavaMessage;
        long wallTime = System.currentTimeMillis();
        long upTime = SystemClock.uptimeMillis();
        // lastWallTime is 0 until the first boundary is seen, and then no current or history file
        // is written. cost is how long the current interval has run; for example, a boundary at
        // 100000 and now 103000 give 3000.
        if (lastWallTime != 0) {
            long cost = wallTime - lastWallTime;
            dumpingState.dumpBlockedMessage(dir, cost, isJavaMessage);
            runningState.dumpHistoryMessages(dir, wallTime, upTime, lastWallTime, lastCpuTime);
        }

        dumpingState.collectPendingMessages(upTime);

        // Returns to running only if the dispatching thread has already recorded the blocked
        // message. Otherwise that thread switches back at its next boundary.
        dumpingState.changeStateAfterCollecting();

        // Runs after collection, so mHistoryQueue may already hold messages dispatched since the
        // dump began, which are written ahead of the queued ones.
        dumpingState.dumpPendingMessages(dir);

        if (mBlockMonitor != null) {
            mBlockMonitor.dumpBlockedMainStack(dir);
        }
    }

    /**
     * Creates the monitor at most once. A failed native create leaves it null, so a later call
     * tries again.
     */
    public void enableBlockMonitor() {
        if (mBlockMonitor == null) {
            mBlockMonitor = BlockMonitor.create();
        }
    }

    @Override
    public void messageDispatchStarting(String tag) {
        // A dispatch start arrives as a null message, so the gap since the previous end is charged
        // as idle time.
        onMessage(null);
    }

    @Override
    public void messageDispatched(String tag, Message msg) {
        onMessage(msg);
    }

    /**
     * The elapsed time is charged to the interval that just ended. After a start boundary it
     * belongs to msg; after an end boundary it is idle time. The first boundary only stores
     * timestamps.
     */
    public void onMessage(Message msg) {
        if (mCurrentState == null) {
            return;
        }
        // currentThreadTimeMillis measures CPU time of the calling thread, the one dispatching
        // messages.
        long cpuTime = SystemClock.currentThreadTimeMillis();
        long wallTime = System.currentTimeMillis();
        long upTime = SystemClock.uptimeMillis();

        if (mLastWallTime != 0) {
            long wTime = wallTime - mLastWallTime;
            long cTime = cpuTime - mLastCpuTime;

            // Shares the lock with changeState and with the history-queue copy in
            // dumpPendingMessages.
            synchronized (FullMessageObserver.this) {
                mCurrentState.onMessage(msg, wTime, cTime, mLastUpTime);
            }

            // A dispatch start schedules a stack capture BLOCK_INTERVAL_MS later, and a dispatch
            // end cancels it, so captures land in dispatches still running after that delay.
            if (mBlockMonitor != null) {
                if (msg != null) {
                    DefaultWorkThread.removeCallbacks(mBlockMonitor);
                } else {
                    DefaultWorkThread.postDelayed(mBlockMonitor, BlockMonitor.BLOCK_INTERVAL_MS);
                }
            }
        }
        // Records whether the last boundary was a dispatch end (msg set). getBlockedMessageTag
        // uses this to label the blocked entry at dump time.
        mIsJavaMessage = msg != null;
        mLastWallTime = wallTime;
        mLastCpuTime = cpuTime;
        mLastUpTime = upTime;
    }

    @Override
    public void start() {
        // A null result from BlockMonitor.create leaves stack sampling off.
        if (MessageRecorder.isEnabledBlockMonitor()) {
            mBlockMonitor = BlockMonitor.create();
        }

        // Each start() creates a new running state with its own PackingMessages.
        mRunningState = new RecordingStateRunning();
        changeState(mRunningState);
    }

    @Override
    public void stop() {
        // After this, onMessage returns at its null check, and dumpMessages returns at its
        // running-state check.
        mCurrentState = null;
    }

    /**
     * The normal state: a finished message is folded in by mergeMessage, and an idle gap by
     * mergeIdle.
     */
    public static class RecordingStateRunning implements RecordingState {
        private final LooperMessage.PackingMessages mPackingMessages = new LooperMessage.PackingMessages();

        private RecordingStateRunning() {
        }

        /**
         * pushAnrDataToCrashBody later walks back from last_wall_time and last_cpu_time by each
         * entry's durations to find message start times.
         */
        private void dumpHistoryMessages(File dir, long dumpWallTime, long dumpUpTime, long lastWallTime, long lastCpuTime) {
            JSONArray historyArray = mPackingMessages.dumpToArray();
            JSONObject detailsJson = new JSONObject();
            try {
                detailsJson.put("dump_wall_time", dumpWallTime);
                detailsJson.put("dump_up_time", dumpUpTime);
                detailsJson.put("last_wall_time", lastWallTime);
                detailsJson.put("last_cpu_time", lastCpuTime);
            } catch (JSONException ignore) {
            }
            FullJsonFormat.saveHistory(dir, detailsJson, historyArray);
        }

        @Override
        public void onMessage(Message msg, long wTime, long cTime, long lastUpTime) {
            if (msg != null) {
                mPackingMessages.mergeMessage(msg, wTime, cTime, lastUpTime);
            } else {
                mPackingMessages.mergeIdle(wTime, cTime);
            }
        }
    }

    /**
     * Active from changeStateBeforeDumping until the switch back. The dumping thread sets
     * mPendingList. The dispatching thread's first boundary records the blocked message and
     * creates mHistoryQueue, and its later boundaries append to it. Whichever thread finishes
     * second switches back to running.
     */
    public class RecordingStateDumping implements RecordingState {
        /**
         * Set by dumpBlockedMessage; while it is null, updateBlockedMessage writes nothing.
         */
        private File mDirectory;
        // Volatile, so of the main thread and the dump thread at least one sees both set and
        // switches back to running.
        private volatile LinkedList<LooperMessage.HistoryMessage> mHistoryQueue;
        private volatile LinkedList<LooperMessage.ShadowMessage> mPendingList;

        private RecordingStateDumping() {
        }

        /**
         * Called by the dispatching thread right after it records the blocked message, as the
         * counterpart of changeStateAfterCollecting.
         */
        private void changeStateAfterBlocking() {
            //pending 确保了 pending 已经读取完毕
            if (mPendingList != null) {
                changeState(mRunningState);
            }
        }

        private void changeStateAfterCollecting() {
            // A skipped collection counts as an empty one, so changeStateAfterBlocking can still
            // switch back.
            if (mPendingList == null) {
                mPendingList = new LinkedList<>();
            }
            if (mHistoryQueue != null) {
                changeState(mRunningState);
            }
        }

        private void changeStateBeforeDumping() {
            changeState(this);
        }

        /**
         * 通过反射读取主线程 pending 消息列表；
         * <p>
         * 该过程在 dump 函数中同步执行
         */
        private void collectPendingMessages(long nowTime) {
            // Skipped from ANDROID_17_SDK_INT on; mPendingList is then set empty by
            // changeStateAfterCollecting.
            if (isAndroid17OrAbove()) {
                return;
            }
            // The fields are looked up by name. If either is missing, mPendingList stays null, and
            // changeStateAfterCollecting then sets it to an empty list.
            Field messageQueueMessagesField;
            Field messageNextField;
            MessageQueue messageQueue = MessageQueueWrapper.get();

            if (messageQueue == null) {
                return;
            }
            messageQueueMessagesField = ReflexHelper.getField("android.os.MessageQueue", "mMessages");
            messageNextField = ReflexHelper.getField("android.os.Message", "next");

            if (messageQueueMessagesField == null || messageNextField == null) {
                return;
            }
            LinkedList<LooperMessage.ShadowMessage> messages = new LinkedList<>();
            try {
                // MessageQueue guards its list with synchronized (this), so holding the same
                // monitor keeps the chain fixed during the walk.
                synchronized (messageQueue) {
                    Message firstMessage = (Message) ReflexHelper.getObject(messageQueueMessagesField, messageQueue);
                    Message msg = firstMessage;
                    int index = 0;
                    while (msg != null) {
                        // Copies at most PENDING_MESSAGE_MAX_COUNT messages; with 250 queued,
                        // reaching the 201st stops the loop.
                        if (index++ >= PENDING_MESSAGE_MAX_COUNT) {
                            break;
                        }

                        LooperMessage.ShadowMessage copyMessage = new LooperMessage.ShadowMessage();
                        copyMessage.copyFrom(msg, nowTime);
                        messages.add(copyMessage);

                        msg = (Message) ReflexHelper.getObject(messageNextField, msg);
                    }
                }
            } catch (Throwable ignore) {
            }
            // Assigned even after a failure mid-walk, so the messages copied so far are kept.
            mPendingList = messages;
        }

        /**
         * The cost is measured up to now, and the CPU time is unknown, recorded as -1. The
         * directory is kept so updateBlockedMessage can write the final figures there.
         */
        private void dumpBlockedMessage(File dir, long cost, boolean isJava) {
            mDirectory = dir;
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("message", LooperMessage.getBlockedMessageTag(isJava));
                messageJson.put("currentMessageCost", cost);
                messageJson.put("currentMessageCpu", -1);
            } catch (JSONException ignore) {
            }
            FullJsonFormat.saveCurrent(dir, messageJson, false);
        }

        /**
         * Writes the messages dispatched since the dump began, then the still-queued ones,
         * numbered by id and capped at PENDING_MESSAGE_MAX_COUNT. A queued copy that equals a
         * dispatched entry is skipped, so a message seen both ways appears once.
         */
        private void dumpPendingMessages(File dir) {
            JSONArray messageJsonArray = new JSONArray();

            int total = 0;
            int historyIndex = 0;
            int pendingIndex = 0;
            // onMessage appends under this lock on the main thread, so a copy is read here.
            LinkedList<LooperMessage.HistoryMessage> historyQueue;
            synchronized (FullMessageObserver.this) {
                historyQueue = mHistoryQueue == null ? null : new LinkedList<>(mHistoryQueue);
            }
            while (total < PENDING_MESSAGE_MAX_COUNT) {
                if (historyQueue == null || historyIndex >= historyQueue.size()) {

                    if (mPendingList != null && pendingIndex < mPendingList.size()) {
                        LooperMessage.ShadowMessage pendingMessage = mPendingList.get(pendingIndex++);
                        JSONObject messageJson = new JSONObject();
                        try {
                            pendingMessage.toJson(messageJson);
                            messageJson.put("id", total++);
                            messageJsonArray.put(messageJson);
                        } catch (JSONException ignored) {
                        }
                    } else {
                        break;
                    }
                } else {
                    LooperMessage.HistoryMessage historyMessage = historyQueue.get(historyIndex++);
                    JSONObject messageJson = new JSONObject();
                    try {
                        historyMessage.toJson(messageJson);
                        messageJson.put("id", total++);
                        messageJsonArray.put(messageJson);
                    } catch (JSONException ignored) {
                    }

                    // Only the next pending entry is compared, so matches are consumed in queue
                    // order. A history entry with no match leaves pendingIndex where it is.
                    if (mPendingList != null && pendingIndex < mPendingList.size()) {
                        LooperMessage.ShadowMessage shadowMessage = mPendingList.get(pendingIndex);

                        if (historyMessage.equals(shadowMessage)) {
                            pendingIndex++;
                        }
                    }
                }
            }
            FullJsonFormat.savePending(dir, messageJsonArray);
        }

        /**
         * Called when the blocked message ends. It writes that message's full wall and CPU
         * duration to current_update.json, which loadCurrent combines with the dump-time record.
         */
        private void updateBlockedMessage(LooperMessage.HistoryMessage message) {
            if (mDirectory == null) {
                return;
            }
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("message", message.getTag());
                messageJson.put("currentMessageLastCost", message.mWallDuration);
                messageJson.put("currentMessageLastCpu", message.mCpuDuration);
            } catch (JSONException ignore) {
            }
            FullJsonFormat.saveCurrent(mDirectory, messageJson, true);
        }

        @Override
        public void onMessage(Message msg, long wTime, long cTime, long lastUpTime) {
            if (mHistoryQueue == null) {  //第一条消息是阻塞消息，后面的都是 pending

                // wTime and cTime span from the last boundary before the dump to now, so they give
                // the blocked interval's full length.
                LooperMessage.HistoryMessage blockedMessage = new LooperMessage.HistoryMessage();
                blockedMessage.setDuration(wTime, cTime);
                blockedMessage.copyFrom(msg, lastUpTime);
                updateBlockedMessage(blockedMessage);
                // Created only after the blocked record is written, so the dumping thread sees
                // mHistoryQueue set only once that record exists.
                mHistoryQueue = new LinkedList<>();
                // 读取了阻塞消息和之前的历史消息就切换状态
                changeStateAfterBlocking();
            } else {
                // Later start boundaries (null msg) add nothing; only finished messages are
                // queued.
                if (msg != null) {
                    LooperMessage.HistoryMessage historyMessage = new LooperMessage.HistoryMessage();
                    historyMessage.setDuration(wTime, cTime);
                    historyMessage.copyFrom(msg, lastUpTime);
                    mHistoryQueue.add(historyMessage);
                }
            }
        }
    }

    /**
     * Implemented by the running and dumping states. FullMessageObserver.onMessage calls it only
     * while holding the observer's lock.
     */
    public interface RecordingState {
        void onMessage(Message msg, long wTime, long cTime, long lastUpTime);
    }
}
