/*
 * Aggregates main-looper message dispatches into a bounded history for blocked-thread reports.
 * PackingMessages takes each dispatched message through mergeMessage and each idle stretch through
 * mergeIdle. It groups messages into pooled groups by callback or target class name and keeps
 * running totals for the open period. When a split is requested or the total passes
 * LONG_MESSAGE_THRESHOLD, it packs the period and its heaviest group's stats into the next slot of
 * a PackedMessagesChunk ring. dumpToArray flushes the open period and emits the ring oldest first
 * as JSON objects.
 */
package com.bytedance.crash.looper;

import android.os.Message;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LooperMessage {
    /**
     * Set only through setRedexSupported; when true, copyFrom refines the callback names of
     * classes whose name starts with "Y.ARunnable".
     */
    private static boolean IS_REDEX_SUPPORTED = false;

    /**
     * These values are written as "type" by PackedMessages.toJson and matched by getTypeName.
     * getType picks IDLE for an entry with no messages, LONG for a single message whose non-idle
     * wall time passes LONG_MESSAGE_THRESHOLD, and NORMAL otherwise.
     */
    static final int SCHEDULE_TYPE_NORMAL = 9;
    static final int SCHEDULE_TYPE_LONG = 8;
    static final int SCHEDULE_TYPE_IDLE = 1;

    private static final String MESSAGE_IS_RUNNING = "message is running";
    private static final String NO_MESSAGE_RUNNING = "no message running";

    /**
     * Maps whether a message was captured to one of two fixed labels; NO_MESSAGE_RUNNING is also
     * the last fallback tag in HistoryMessage.getTag.
     */
    public static String getBlockedMessageTag(boolean collectedMessage) {
        return collectedMessage ? MESSAGE_IS_RUNNING : NO_MESSAGE_RUNNING;
    }

    /**
     * Idle and long entries are labelled by comparing cpuDuration with wallDuration. Over
     * half gives busy, under a tenth gives lock, and anything between gives unknown. For example,
     * 300 vs 500 is busy, 40 vs 500 is lock and 100 vs 500 is unknown. Any other type is "normal".
     */
    public static String getTypeName(int type, long cpuDuration, long wallDuration) {
        if (type == SCHEDULE_TYPE_IDLE) {
            // For idle entries, a CPU time of 0 or 1 counts as plain idle before any ratio is
            // tested, so 1 vs 500 gives "idle", not "native_lock".
            if (cpuDuration <= 1) {
                return "idle";
            } else if (cpuDuration * 2 > wallDuration) {
                return "native_busy";
            } else if (cpuDuration * 10 < wallDuration) {
                return "native_lock";
            } else {
                return "native_unknown";
            }
        } else if (type == SCHEDULE_TYPE_LONG) {
            if (cpuDuration * 2 > wallDuration) {
                return "java_busy";
            } else if (cpuDuration * 10 < wallDuration) {
                return "java_lock";
            } else {
                return "java_unknown";
            }
        }
        return "normal";
    }

    /**
     * Snapshot of one message's callback and target class names, its what and its delay; it keeps
     * only strings and numbers, never a reference to the Message.
     */
    public static class ShadowMessage {
        protected String mCallback;
        protected String mTarget;
        protected int mWhat;
        /**
         * Long.MAX_VALUE means no delay is known. toJson then omits "when", and group merges treat
         * it as larger than any real delay.
         */
        protected long mDelay = Long.MAX_VALUE;
        // when 不超过此值的消息不计算延迟
        private static final int MINIMUM_WHEN = 100;

        /**
         * Gives the message's when minus uptime, which is negative once uptime is past when; for
         * example, when 1000 and uptime 1050 give -50. Messages that fail isInstant give
         * Long.MAX_VALUE.
         */
        public static long getDelay(Message message, long uptime) {
            return isInstant(message) ? message.getWhen() - uptime : Long.MAX_VALUE;
        }

        /**
         * True only when when exceeds MINIMUM_WHEN (100); a when of 100 or below yields no delay.
         */
        public static boolean isInstant(Message message) {
            return message.getWhen() > LooperMessage.ShadowMessage.MINIMUM_WHEN;
        }

        public void copyFrom(Message message, long uptime) {
            if (message == null) {
                return;
            }
            // Target and callback are each optional, and a missing one leaves its field as it was,
            // which is null after reset.
            if (message.getTarget() != null) {
                mTarget = message.getTarget().getClass().getName();
            }
            if (message.getCallback() != null) {
                mCallback = message.getCallback().getClass().getName();
                // With redex support on, a callback class starting with "Y.ARunnable" whose
                // toString begins with a digit gets ".run$" appended, followed by the toString
                // characters before the first '_'. For example, a toString of "12_x" turns name N
                // into "N.run$12".
                if (IS_REDEX_SUPPORTED && mCallback.startsWith("Y.ARunnable")) {
                    // 将名称细化
                    String s = message.getCallback().toString();
                    if (s.charAt(0) >= '0' && s.charAt(0) <= '9') {
                        StringBuilder sb = new StringBuilder();
                        sb.append(mCallback).append(".run$");
                        for (int i = 0; i < s.length() && s.charAt(i) != '_'; i++) {
                            sb.append(s.charAt(i));
                        }
                        mCallback = sb.toString();
                    }
                }
            }
            // The delay is recomputed from this message and uptime, so a copied shadow carries the
            // delay of the message it came from.
            mDelay = getDelay(message, uptime);
            mWhat = message.what;
        }

        /**
         * Copies only the names and what, leaving mDelay unchanged, so pushToChunk can set the
         * period delay and then take the longest group's names without overwriting it.
         */
        public void copyShadowFrom(ShadowMessage from) {
            if (from == null) {
                return;
            }
            mTarget = from.mTarget;
            mCallback = from.mCallback;
            mWhat = from.mWhat;
        }

        public boolean equals(ShadowMessage to) {
            return mDelay == to.mDelay && mWhat == to.mWhat && mTarget == to.mTarget && mCallback == to.mCallback;
        }

        /**
         * An mWhat of -1 marks an unset what, which toJson omits.
         */
        public void reset() {
            mTarget = null;
            mCallback = null;
            mDelay = Long.MAX_VALUE;
            mWhat = -1;
        }

        /**
         * Writes only the fields that are set; the delay goes under the key "when".
         */
        public void toJson(JSONObject result) throws JSONException {
            if (mCallback != null) {
                result.put("callback", mCallback);
            }
            if (mTarget != null) {
                result.put("target", mTarget);
            }
            if (mWhat != -1) {
                result.put("what", mWhat);
            }
            if (mDelay != Long.MAX_VALUE) {
                result.put("when", mDelay);
            }
        }
    }

    /**
     * Adds total wall and CPU time to a shadow; toJson writes both even when they are zero.
     */
    public static class HistoryMessage extends ShadowMessage {
        protected long mWallDuration;
        protected long mCpuDuration;

        @Override
        public void reset() {
            super.reset();
            setDuration(0, 0);
        }

        public void setDuration(long wallDuration, long cpuDuration) {
            mWallDuration = wallDuration;
            mCpuDuration = cpuDuration;
        }

        /**
         * Prefers the callback class name, then the target, then the no-message label;
         * PackedMessages writes the result as "msg".
         */
        public String getTag() {
            if (mCallback != null) {
                return mCallback;
            }
            if (mTarget != null) {
                return mTarget;
            }
            return NO_MESSAGE_RUNNING;
        }

        @Override
        public void toJson(JSONObject result) throws JSONException {
            super.toJson(result);
            result.put("duration", mWallDuration);
            result.put("cpuDuration", mCpuDuration);
        }
    }

    /**
     * Adds a message count; the constructor is private, so instances are created only inside
     * LooperMessage.
     */
    public static class HistoryMessageGroup extends HistoryMessage {
        protected int mCount;

        private HistoryMessageGroup() {
        }

        @Override
        public void reset() {
            super.reset();
            mCount = 0;
        }
    }

    /**
     * A group of messages that share one hash key within a period; mNext chains free groups inside
     * LinkableMessagePool.
     */
    public static class LinkableHistoryMessageGroup extends HistoryMessageGroup {
        private LinkableHistoryMessageGroup mNext;

        private LinkableHistoryMessageGroup() {
            super();
        }

        /**
         * Adds one message's times and keeps the smallest delay seen, so the group carries the
         * delay of its most overdue member. For example, delays of -5 then -40 leave -40, and any
         * first real delay replaces the initial Long.MAX_VALUE.
         */
        private void addOneMsg(Message message, long wallTaskTime, long cpuTaskTime, long uptime) {
            mWallDuration += wallTaskTime;
            mCpuDuration += cpuTaskTime;
            mCount += 1;
            long uptimeDelay = ShadowMessage.getDelay(message, uptime);
            if (mDelay > uptimeDelay) {
                mDelay = uptimeDelay;
            }
        }
    }


    /**
     * Adds idle accounting to a group; IDLE_TIME_THRESHOLD is how long an idle stretch must exceed
     * to be counted.
     */
    public static class TimePeriodHistoryMessages extends HistoryMessageGroup {
        private int mIdleCount;
        private long mIdleWallDuration;
        private long mIdleCpuDuration;
        private final static int IDLE_TIME_THRESHOLD = 1;

        private TimePeriodHistoryMessages() {
            super();
        }

        /**
         * Copies only the idle totals; pushToChunk calls it before resetting the source.
         */
        public void copyIdleFrom(TimePeriodHistoryMessages from) {
            mIdleCount = from.mIdleCount;
            mIdleWallDuration = from.mIdleWallDuration;
            mIdleCpuDuration = from.mIdleCpuDuration;
        }

        /**
         * True for a period holding exactly one message whose wall time, minus the idle time
         * merged into the same total, exceeds LONG_MESSAGE_THRESHOLD. For example, a wall time of
         * 350 with 100 idle gives 250, which is above 200, so the message counts as long.
         */
        public boolean isLongMessage() {
            return mCount == 1 && mWallDuration - mIdleWallDuration > LONG_MESSAGE_THRESHOLD;
        }

        /**
         * Durations always add up, but the count only rises for idle stretches over
         * IDLE_TIME_THRESHOLD.
         */
        public void mergeIdle(long wallIdleDuration, long cpuIdleDuration) {
            mIdleWallDuration += wallIdleDuration;
            mIdleCpuDuration += cpuIdleDuration;
            // 过短的 idle 不计入次数
            if (wallIdleDuration > IDLE_TIME_THRESHOLD) {
                mIdleCount++;
            }
        }

        @Override
        public void reset() {
            super.reset();
            mIdleWallDuration = 0;
            mIdleCpuDuration = 0;
            mIdleCount = 0;
        }

        @Override
        public void toJson(JSONObject result) throws JSONException {
            super.toJson(result);
            // Idle fields appear only when at least one idle stretch above the threshold was
            // counted; shorter idle time stays in the totals but is not written.
            if (mIdleCount != 0) {
                result.put("idleDuration", mIdleWallDuration);
                result.put("idleCpuDuration", mIdleCpuDuration);
                result.put("idleCount", mIdleCount);
            }
        }
    }

    /**
     * One finished period stored in the ring. It holds the period totals plus its heaviest group's
     * stats, and its inherited name fields come from that group.
     */
    public static class PackedMessages extends TimePeriodHistoryMessages {
        private int mLongestGroupMessageCount;
        private long mLongestGroupWallDuration;
        private long mLongestGroupCpuDuration;
        private long mLongestGroupDelay;

        private PackedMessages() {
            super();
        }

        private int getType() {
            if (mCount == 0) {
                return SCHEDULE_TYPE_IDLE;
            } else if (isLongMessage()) {
                return SCHEDULE_TYPE_LONG;
            } else {
                return SCHEDULE_TYPE_NORMAL;
            }
        }

        /**
         * A null argument leaves the previous values in place; when called from pushToChunk, reset
         * has already zeroed the count and durations.
         */
        public void copyLongestFrom(HistoryMessageGroup from) {
            if (from == null) {
                return;
            }
            mLongestGroupMessageCount = from.mCount;
            mLongestGroupWallDuration = from.mWallDuration;
            mLongestGroupCpuDuration = from.mCpuDuration;
            mLongestGroupDelay = from.mDelay;
        }

        @Override
        public void reset() {
            super.reset();
            mLongestGroupMessageCount = 0;
            mLongestGroupWallDuration = 0;
            mLongestGroupCpuDuration = 0;
        }

        @Override
        public void toJson(JSONObject result) throws JSONException {
            super.toJson(result);
            int type = getType();
            // The longest-group fields and messageCount are written only for normal entries; idle
            // and long entries carry just the inherited fields, msg and type.
            if (type == SCHEDULE_TYPE_NORMAL) {
                result.put("LongestGroupMessageCount", mLongestGroupMessageCount);
                result.put("LongestGroupDuration", mLongestGroupWallDuration);
                result.put("LongestGroupCpuDuration", mLongestGroupCpuDuration);
                result.put("LongestGroupDelay", mLongestGroupDelay);
                result.put("messageCount", mCount);
            }
            // For an idle entry no group was set, so its names stay null and msg becomes the
            // no-message label.
            result.put("msg", getTag());
            result.put("type", type);
        }
    }

    /**
     * A free list of preallocated groups linked through mNext, so groups are reused rather than
     * allocated for each message.
     */
    public static class LinkableMessagePool {

        private LinkableHistoryMessageGroup mHead;

        /**
         * Pops the head and resets it; returns null when every group is in use, and mergeMessage
         * handles that case by flushing.
         */
        private LinkableHistoryMessageGroup obtain() {
            if (mHead != null) {
                LinkableHistoryMessageGroup historyMessageGroup = mHead;
                mHead = mHead.mNext;
                historyMessageGroup.mNext = null;
                historyMessageGroup.reset();
                return historyMessageGroup;
            }
            return null;
        }

        /**
         * Pushes the group onto the head without checking whether it is already listed, so each
         * obtained group must be recycled only once.
         */
        private void recycle(LinkableHistoryMessageGroup message) {
            message.mNext = mHead;
            mHead = message;
        }

        private LinkableMessagePool(int sizeToCreate) {
            // Fills the list by recycling sizeToCreate new groups; zero or a negative value leaves
            // the pool empty.
            while (sizeToCreate > 0) {
                sizeToCreate--;
                recycle(new LinkableHistoryMessageGroup());
            }
        }
    }

    /**
     * The open period being built. It accumulates messages and idle time, keeps one group per hash
     * key, and flushes into the ring through pushToChunk.
     */
    public static class PackingMessages extends TimePeriodHistoryMessages {
        private final HashMap<String, LinkableHistoryMessageGroup> mHashMap = new HashMap<>(GROUP_POOL_SIZE);
        /**
         * Only GROUP_POOL_SIZE groups exist, so a period holds at most that many distinct keys.
         */
        private final LinkableMessagePool mMessagePool = new LinkableMessagePool(GROUP_POOL_SIZE);
        /**
         * A ring of HISTORY_RING_SIZE finished periods; once it wraps, the oldest entries are
         * overwritten.
         */
        private final PackedMessagesChunk mPackedChunk = new PackedMessagesChunk(HISTORY_RING_SIZE);
        /**
         * The group with the largest wall time in the current period; it is null after reset.
         */
        private HistoryMessageGroup mLongestGroup;

        public PackingMessages() {
            super();
        }

        private void addOneMsg(Message message, long wallTaskTime, long cpuTaskTime, long uptime) {
            mCount += 1;
            // The period delay is set once, from the first message whose delay is zero or
            // negative, and it is shifted by the wall time already accumulated in the period.
            if (mDelay == Long.MAX_VALUE) {
                long delay = ShadowMessage.getDelay(message, uptime);
                if (delay <= 0) {
                    // 保底为0
                    if (mWallDuration + delay > 0) {
                        mDelay = 0;
                    } else {
                        mDelay = mWallDuration + delay;
                    }
                }
            }
            // Times are added after the delay step, so the wall total used there excludes this
            // message.
            mWallDuration += wallTaskTime;
            mCpuDuration += cpuTaskTime;
        }

        /**
         * The grouping key is the callback class name, else the target class name, else "unknown";
         * different instances of one class share a group.
         */
        private String getHashKey(Message message) {
            if (message.getCallback() != null) {
                return message.getCallback().getClass().getName();
            } else if (message.getTarget() != null) {
                return message.getTarget().getClass().getName();
            } else {
                return "unknown";
            }
        }

        public JSONArray dumpToArray() {
            // Flushes the open period first so it appears as the newest entry. The ring is not
            // cleared, so later dumps repeat older entries.
            pushToChunk(true);
            return mPackedChunk.dumpToArray();
        }

        @Override
        public void mergeIdle(long wallIdleDuration, long cpuIdleDuration) {
            // 长 idle 单独成段
            if (wallIdleDuration > LONG_MESSAGE_THRESHOLD) {
                pushToChunk(true);
            }
            super.mergeIdle(wallIdleDuration, cpuIdleDuration);
            // idle 也记入时长
            mWallDuration += wallIdleDuration;
            mCpuDuration += cpuIdleDuration;
            pushToChunk(false);
        }

        public void mergeMessage(Message message, long wallTaskTime, long cpuTaskTime, long uptime) {
            // 长消息单独成段
            if (wallTaskTime > LONG_MESSAGE_THRESHOLD) {
                pushToChunk(true);
            }

            String key = getHashKey(message);
            LinkableHistoryMessageGroup historyMessageGroup = mHashMap.get(key);
            if (historyMessageGroup == null) {
                historyMessageGroup = mMessagePool.obtain();
                // When the pool is exhausted, flushing the period resets this object, which
                // recycles every group. If none is available even then, the message is dropped
                // without being counted.
                if (historyMessageGroup == null) {
                    pushToChunk(true);
                    historyMessageGroup = mMessagePool.obtain();
                    if (historyMessageGroup == null) {
                        return;
                    }
                }
                // copyFrom runs only for the first message of a key, so the group's names and what
                // come from that message.
                mHashMap.put(key, historyMessageGroup);
                historyMessageGroup.copyFrom(message, uptime);
            }
            historyMessageGroup.addOneMsg(message, wallTaskTime, cpuTaskTime, uptime);
            addOneMsg(message, wallTaskTime, cpuTaskTime, uptime);

            // The comparison is strictly greater, so on a tie the earlier group stays longest.
            if (mLongestGroup == null || historyMessageGroup.mWallDuration > mLongestGroup.mWallDuration) {
                mLongestGroup = historyMessageGroup;
            }

            // Closes the period once its wall time exceeds LONG_MESSAGE_THRESHOLD; for example,
            // messages of 120 and 90 give 210 and trigger a flush.
            pushToChunk(false);
        }

        public void pushToChunk(boolean splitLink) {
            // An empty period stores nothing, even when a split is requested.
            if (mWallDuration == 0 && mCount == 0) {
                return;
            }
            if (splitLink || mWallDuration > LONG_MESSAGE_THRESHOLD) {
                // Takes the next ring slot, overwriting the oldest entry once the ring is full;
                // reset clears whatever the previous period left there.
                PackedMessages packedMessages = mPackedChunk.getNextMessage();
                packedMessages.reset();
                packedMessages.mCount = mCount;
                packedMessages.mWallDuration = mWallDuration;
                packedMessages.mCpuDuration = mCpuDuration;
                packedMessages.mDelay = mDelay;

                packedMessages.copyIdleFrom(this);
                packedMessages.copyLongestFrom(mLongestGroup);
                // The names are copied after the stats; copyShadowFrom leaves mDelay alone, so the
                // slot keeps the period delay set above.
                packedMessages.copyShadowFrom(mLongestGroup);
                // Reset comes last, after all copying, because it recycles the group that
                // mLongestGroup points to.
                this.reset();
            }
        }

        @Override
        public void reset() {
            super.reset();
            mLongestGroup = null;
            // Every group in the map goes back to the pool, and the map is cleared afterwards, so
            // no group is recycled twice.
            for (LinkableHistoryMessageGroup history : mHashMap.values()) {
                if (history != null) {
                    mMessagePool.recycle(history);
                }
            }
            mHashMap.clear();
        }
    }

    /**
     * A fixed ring of preallocated PackedMessages. mWritePosition is the last slot written, or -1
     * before any write, and reads walk from oldest to newest.
     */
    public static class PackedMessagesChunk {
        private final PackedMessages[] mBuffer;
        private final int mSize;
        private int mReadPosition;
        private int mWritePosition;


        public PackedMessagesChunk(int bufferSize) {
            mBuffer = new PackedMessages[bufferSize];
            for (int i = 0; i < bufferSize; i++) {
                mBuffer[i] = new PackedMessages();
            }
            mSize = bufferSize;
            mWritePosition = -1;
        }

        /**
         * Emits entries oldest first; an entry whose toJson throws is skipped.
         */
        private JSONArray dumpToArray() {
            JSONArray result = new JSONArray();
            PackedMessages message = getFirstRead();
            while (message != null) {
                JSONObject object = new JSONObject();
                try {
                    message.toJson(object);
                    result.put(object);
                } catch (JSONException ignored) {
                }
                message = getNextRead();
            }
            return result;
        }

        /**
         * Advances the write index and wraps it; with size 50, slot 0 follows slot 49.
         */
        private PackedMessages getNextMessage() {
            mWritePosition += 1;
            if (mWritePosition == mSize) {
                mWritePosition = 0;
            }
            return mBuffer[mWritePosition];
        }

        /**
         * The oldest entry is the slot after the last write. If that slot is past the end, or has
         * zero wall time and zero count (never written), reading starts at 0.
         */
        private PackedMessages getFirstRead() {
            // With no write yet, there is nothing to read.
            if (mWritePosition == -1) {
                return null;
            }
            // For example, with size 50 and three writes, the write index is 2 and slot 3 is
            // unused, so reading starts at 0; after a wrap with write index 10, reading starts at
            // 11.
            mReadPosition = mWritePosition + 1;
            if (mReadPosition == mSize
                    || (mBuffer[mReadPosition].mWallDuration == 0 && mBuffer[mReadPosition].mCount == 0)) {
                mReadPosition = 0;
            }
            return mBuffer[mReadPosition];
        }

        private PackedMessages getNextRead() {
            mReadPosition += 1;
            // Reading stops at the slot after the last write, and this check comes before the
            // wrap. So with a write index of 49, reading ends at 50 after slots 0 to 49.
            if (mReadPosition == mWritePosition + 1) {
                return null;
            }
            if (mReadPosition == mSize) {
                mReadPosition = 0;
            }
            return mBuffer[mReadPosition];
        }
    }


    /**
     * Uses the same units as the durations passed in. A message or idle stretch above it starts a
     * new period, and a period total above it closes the current one.
     */
    private static final long LONG_MESSAGE_THRESHOLD = 200L;
    private static final int HISTORY_RING_SIZE = 50;
    private static final int GROUP_POOL_SIZE = 30;

    /**
     * The flag is static and global, so it affects name refinement in copyFrom for all later
     * calls.
     */
    public static void setRedexSupported(boolean state) {
        IS_REDEX_SUPPORTED = state;
    }
}
