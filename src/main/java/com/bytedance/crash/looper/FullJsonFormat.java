/*
 * Defines the on-disk layout of a message dump and turns it into crash-report fields. While a dump
 * runs, the save methods write the current, current-update, history and pending files into a
 * directory. loadFiles later reads them, plus the native block-stack file, back into a crash body
 * under fixed keys. pushAnrDataToCrashBody then walks the loaded history backwards from the crash
 * time to pick the longest recent message, attaching stack traces whose times fall in each
 * message's window. pushAnrDataToFilters copies some of those results into string filter values.
 */
package com.bytedance.crash.looper;

import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullJsonFormat {
    private static final String KEY_BLOCK_STACK = "block_stack";
    private static final String KEY_CURRENT = "current_message";
    private static final String KEY_HISTORY = "history_message";
    private static final String KEY_HISTORY_DETAILS = "history_details";
    private static final String KEY_PENDING = "pending_messages";
    private static final String FILE_NAME_BLOCK_STACK = KEY_BLOCK_STACK + ".json";
    private static final String FILE_NAME_CURRENT = "current.json";
    private static final String FILE_NAME_CURRENT_UPDATE = "current_update.json";
    private static final String FILE_NAME_HISTORY = "history.json";
    private static final String FILE_NAME_PENDING = "pending.json";

    /**
     * Stores in msgJson the trace captured during its window, which begins at startTime. The
     * window length is currentMessageCost for the message running at dump time, and duration for a
     * finished history entry.
     */
    private static void addBlockStack(JSONArray blockArray, JSONObject msgJson, long startTime, boolean isCurrent) {
        JSONUtils.put(msgJson, KEY_BLOCK_STACK, BlockMonitor.transArrayToString(blockArray, startTime, isCurrent ? msgJson.optLong("currentMessageCost") : msgJson.optLong("duration")));
    }

    public static JSONArray getBlockStack(JSONObject crashBody) {
        return crashBody.optJSONArray(KEY_BLOCK_STACK);
    }

    public static File getBlockStackFile(File dir) {
        return new File(dir, FILE_NAME_BLOCK_STACK);
    }

    public static JSONObject getCurrentMessage(JSONObject crashBody) {
        return crashBody.optJSONObject(KEY_CURRENT);
    }

    /**
     * 获取历史消息详情；若不存在，则创建一个标记为 "no_details" 的详情并写回 crashBody
     */
    public static JSONObject getHistoryDetails(JSONObject crashBody) {
        // Because the placeholder is written back, pushAnrDataToCrashBody later sees
        // longestMsgType no_details and stops early.
        JSONObject historyDetails = crashBody.optJSONObject(KEY_HISTORY_DETAILS);
        if (historyDetails == null) {
            historyDetails = new JSONObject();
            JSONUtils.put(historyDetails, "longestMsgType", "no_details");
            JSONUtils.put(historyDetails, "longestMsg", "no_details");
            JSONUtils.put(crashBody, KEY_HISTORY_DETAILS, historyDetails);
        }
        return historyDetails;
    }

    private static JSONArray getHistoryMessages(JSONObject crashBody) {
        return crashBody.optJSONArray(KEY_HISTORY);
    }

    public static JSONArray getPendingMessages(JSONObject crashBody) {
        return crashBody.optJSONArray(KEY_PENDING);
    }

    /**
     * True when the main_thread_cpu_tick value times jiffy falls in [start, end) of the longest
     * message's CPU window, after both bounds are rounded down to a multiple of 10. For example,
     * start 1234 and end 1299 become 1230 and 1290, so a CPU time of 1290 is outside. A zero CPU
     * time or a zero start leaves the result false.
     */
    private static boolean isTraceEvil(JSONObject crashBody, JSONObject historyDetails) {
        long mainThreadCpuTime = crashBody.optLong("main_thread_cpu_tick") * crashBody.optInt("jiffy");
        long longestMsgStartTime = historyDetails.optLong("longestMsgStartCpuTime");
        long longestMsgEndTime = historyDetails.optLong("longestMsgEndCpuTime");
        boolean traceIsEvil = false;
        if (mainThreadCpuTime != 0 && longestMsgStartTime != 0) {
            longestMsgStartTime = longestMsgStartTime / 10L * 10L;
            longestMsgEndTime = longestMsgEndTime / 10L * 10L;
            traceIsEvil = mainThreadCpuTime < longestMsgEndTime && mainThreadCpuTime >= longestMsgStartTime;
        }
        return traceIsEvil;
    }

    public static void loadBlockStack(JSONObject dst, File dir) {
        JSONArray blockArray = loadJsonArray(dir, FILE_NAME_BLOCK_STACK);
        JSONUtils.put(dst, KEY_BLOCK_STACK, blockArray);
    }

    /**
     * current.json holds the blocked message as seen at dump time, and current_update.json holds
     * its final figures, written later by updateBlockedMessage. Both objects are passed to
     * combineJson, and the first one is stored.
     */
    public static void loadCurrent(JSONObject dst, File dir) {
        JSONObject currentJson = loadJsonObject(dir, FILE_NAME_CURRENT);
        JSONObject updateJson = loadJsonObject(dir, FILE_NAME_CURRENT_UPDATE);
        JSONUtils.combineJson(currentJson, updateJson);
        JSONUtils.put(dst, KEY_CURRENT, currentJson);
    }

    /**
     * pushAnrDataToCrashBody and pushAnrDataToFilters read back the keys filled here.
     */
    public static void loadFiles(JSONObject dst, File dir) {
        loadCurrent(dst, dir);
        loadHistory(dst, dir);
        loadPending(dst, dir);
        loadBlockStack(dst, dir);
    }

    /**
     * history.json holds the history array and its details side by side, as saveHistory writes
     * them. If the file is missing, both lookups return null.
     */
    public static void loadHistory(JSONObject dst, File dir) {
        JSONObject historyJson = loadJsonObject(dir, FILE_NAME_HISTORY);
        JSONArray historyArray = historyJson.optJSONArray(KEY_HISTORY);
        JSONObject historyDetails = historyJson.optJSONObject(KEY_HISTORY_DETAILS);
        JSONUtils.put(dst, KEY_HISTORY, historyArray);
        JSONUtils.put(dst, KEY_HISTORY_DETAILS, historyDetails);
    }

    /**
     * Reads the file as UTF-8 and parses it. Null content, a read failure or a parse error all
     * give an empty array, so this never returns null.
     */
    private static JSONArray loadJsonArray(File dir, String fileName) {
        File file = new File(dir, fileName);

        try {
            String content = FileSystemUtils.readUtf8File(file);
            if (content != null) {
                return new JSONArray(content);
            }
        } catch (Exception ignored) {
        }
        return new JSONArray();
    }

    /**
     * Uses the same fallback as loadJsonArray, so loadHistory can call optJSONArray on the result
     * without a null check.
     */
    private static JSONObject loadJsonObject(File dir, String fileName) {
        File file = new File(dir, fileName);

        try {
            String content = FileSystemUtils.readUtf8File(file);
            if (content != null) {
                return new JSONObject(content);
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    public static void loadPending(JSONObject dst, File dir) {
        JSONArray pendingArray = loadJsonArray(dir, FILE_NAME_PENDING);
        JSONUtils.put(dst, KEY_PENDING, pendingArray);
    }

    /**
     * Fills history_details with longest-message fields. The longestMsgType reached tells how far
     * it got: no_details when no details were loaded, no_history for empty history, and
     * no_last_times when crash_time, last_wall_time or last_cpu_time is 0. Otherwise it is
     * not_found unless a history entry or the current message is chosen.
     */
    public static void pushAnrDataToCrashBody(JSONObject crashBody, File fullMessageDir) {
        JSONArray historyJsonArray = getHistoryMessages(crashBody);
        JSONObject detailJson = getHistoryDetails(crashBody);
        // The placeholder from getHistoryDetails means no details were dumped, so nothing else can
        // be computed.
        if (detailJson.optString("longestMsgType").equals("no_details")) {
            return;
        }
        if (historyJsonArray == null || historyJsonArray.length() == 0) {
            JSONUtils.put(detailJson, "longestMsgType", "no_history");
            JSONUtils.put(detailJson, "longestMsg", "no_history");
        } else {
            long crashTime = crashBody.optLong("crash_time");
            long historyWallTime = detailJson.optLong("last_wall_time");
            long historyCpuTime = detailJson.optLong("last_cpu_time");
            if (crashTime == 0 || historyWallTime == 0 || historyCpuTime == 0) {
                JSONUtils.put(detailJson, "longestMsgType", "no_last_times");
                JSONUtils.put(detailJson, "longestMsg", "no_last_times");
            } else {
                // Wall time from the last recorded dispatch boundary to the crash; for example,
                // last_wall_time 100000 and crash_time 103000 give 3000.
                long crashInterval = crashTime - historyWallTime;
                long timeSum = 0;
                int startIndex = -1;
                JSONObject currentMessage = getCurrentMessage(crashBody);
                JSONArray blockStackArray = getBlockStack(crashBody);
                // These defaults are overwritten below only when a history entry or the current
                // message is chosen.
                JSONUtils.put(detailJson, "longestMsgType", "not_found");
                JSONUtils.put(detailJson, "longestMsg", "not_found");
                // The current message was running at the last boundary. Its cost is capped at
                // crashInterval, so cost 4000 with interval 3000 counts as 3000. Its trace window
                // starts at historyWallTime.
                if (crashTime > historyWallTime && currentMessage != null) {
                    timeSum = currentMessage.optLong("currentMessageCost");
                    if (crashInterval < timeSum) {
                        timeSum = crashInterval;
                    }
                    addBlockStack(blockStackArray, currentMessage, historyWallTime, true);
                }

                // History is scanned only when the current message's capped cost is under 5000.
                // The scan runs from the newest entry backwards, and each duration is added to
                // finalTime, which then spans from that entry's start to the crash. The scan stops
                // once finalTime reaches 10000.
                if (timeSum < 5000L) {
                    long finalTime = crashInterval;
                    long maxDuration = timeSum;
                    for (int i = historyJsonArray.length() - 1; i >= 0; i--) {
                        if (finalTime >= 10000L) {
                            break;
                        }
                        JSONObject history = historyJsonArray.optJSONObject(i);
                        if (history == null) {
                            continue;
                        }
                        long historyDuration = history.optLong("duration");
                        finalTime += historyDuration;
                        // crashTime - finalTime is this entry's start. For example, a
                        // crashInterval of 3000 plus durations 500 and 1200 places the older
                        // entry's start 4700 before the crash.
                        addBlockStack(blockStackArray, history, crashTime - finalTime, false);

                        // 这里判断如果 finalTime 没有超过耗时阈值，则不计算数据
                        if (finalTime > 2500L && historyDuration > maxDuration) {
                            // Because the test is a strict >, a tie keeps the newer entry. An
                            // entry must also beat the current message's capped cost to be chosen
                            // at all.
                            maxDuration = historyDuration;
                            startIndex = i;
                        }
                    }
                }

                if (startIndex >= 0) {
                    // Subtracts the wall and CPU durations from the newest entry down to the
                    // chosen one, inclusive, so the two times become the chosen entry's start. For
                    // example, 100000 minus durations 300 and 2000 gives 97700.
                    for (int i = historyJsonArray.length() - 1; i >= startIndex; i--) {
                        JSONObject history = historyJsonArray.optJSONObject(i);
                        if (history != null) {
                            historyWallTime -= history.optLong("duration");
                            historyCpuTime -= history.optLong("cpuDuration");
                        }
                    }
                    JSONObject history = historyJsonArray.optJSONObject(startIndex);
                    if (history != null) {
                        long duration = history.optLong("duration");
                        long cpuDuration = history.optLong("cpuDuration");
                        JSONUtils.put(detailJson, "longestMsgWallDuration", duration);
                        JSONUtils.put(detailJson, "longestMessageCpuDuration", cpuDuration);
                        JSONUtils.put(detailJson, "longestMsgStartCpuTime", historyCpuTime);
                        JSONUtils.put(detailJson, "longestMsgEndCpuTime", historyCpuTime + cpuDuration);
                        JSONUtils.put(detailJson, "longestMsgStartWallTime", historyWallTime);
                        JSONUtils.put(detailJson, "longestMsgEndWallTime", historyWallTime + duration);
                        JSONUtils.put(detailJson, "longestMsgType", LooperMessage.getTypeName(history.optInt("type"), cpuDuration, duration));
                        JSONUtils.put(detailJson, "longestMsg", history.optString("message"));
                        // block_stack was put on this same entry object by addBlockStack during
                        // the scan.
                        JSONUtils.put(detailJson, "longestMsgBlockStack", history.optString("block_stack"));
                    }
                } else if (currentMessage != null) {
                    JSONUtils.put(detailJson, "longestMsgWallDuration", timeSum);
                    JSONUtils.put(detailJson, "longestMessageCpuDuration", -1);
                    JSONUtils.put(detailJson, "longestMsgStartCpuTime", historyCpuTime);
                    JSONUtils.put(detailJson, "longestMsgEndCpuTime", -1);
                    JSONUtils.put(detailJson, "longestMsgStartWallTime", historyWallTime);
                    JSONUtils.put(detailJson, "longestMsgEndWallTime", historyWallTime + timeSum);
                    JSONUtils.put(detailJson, "longestMsgType", "current");
                    JSONUtils.put(detailJson, "longestMsg", currentMessage.optString("message"));
                    JSONUtils.put(detailJson, "longestMsgBlockStack", currentMessage.optString("block_stack"));
                }

            }
        }
    }

    /**
     * Writes every value as a string. The pending-based filter is "true" when the first pending
     * entry has an empty target, and it is left unset when there are no pending entries.
     * getHistoryDetails may add its placeholder to crashBody here as well.
     */
    public static void pushAnrDataToFilters(JSONObject crashBody, JSONObject filters) {
        JSONArray historyJsonArray = getHistoryMessages(crashBody);
        JSONUtils.put(filters, "npth_message_has_history_message", historyJsonArray != null && historyJsonArray.length() > 0 ? "true" : "false");

        JSONArray pendingJsonArray = getPendingMessages(crashBody);
        if (pendingJsonArray != null && pendingJsonArray.length() > 0) {
            JSONObject msgJson = pendingJsonArray.optJSONObject(0);
            if (msgJson != null) {
                JSONUtils.put(filters, "npth_message_anr_with_barrier_new", String.valueOf(msgJson.optString("target").isEmpty()));
            }
        }

        JSONObject detailJson = getHistoryDetails(crashBody);
        JSONUtils.put(filters, "npth_message_longest_msg", detailJson.optString("longestMsg"));
        JSONUtils.put(filters, "npth_message_longest_msg_type", detailJson.optString("longestMsgType"));

        boolean traceIsEvil = isTraceEvil(crashBody, detailJson);
        JSONUtils.put(filters, "npth_message_trace_is_evil", String.valueOf(traceIsEvil));
        // True when pushAnrDataToCrashBody stored a non-empty longestMsgBlockStack.
        JSONUtils.put(filters, "npth_message_has_block_stack", String.valueOf(!detailJson.optString("longestMsgBlockStack").isEmpty()));
    }

    /**
     * The dump-time record and the later update go to separate files, so the update never replaces
     * the cost recorded at dump time.
     */
    public static void saveCurrent(File dir, JSONObject currentJson, boolean isUpdate) {
        if (isUpdate) {
            FileUtils.writeFile(new File(dir, FILE_NAME_CURRENT_UPDATE), currentJson, false);
        } else {
            FileUtils.writeFile(new File(dir, FILE_NAME_CURRENT), currentJson, false);
        }
    }

    /**
     * Uses the same two keys that loadHistory reads back.
     */
    public static void saveHistory(File dir, JSONObject detailsJson, JSONArray historyJsonArray) {
        JSONObject historyJson = new JSONObject();
        JSONUtils.put(historyJson, KEY_HISTORY, historyJsonArray);
        JSONUtils.put(historyJson, KEY_HISTORY_DETAILS, detailsJson);
        FileUtils.writeFile(new File(dir, FILE_NAME_HISTORY), historyJson, false);
    }

    public static void savePending(File dir, JSONArray pendingJsonArray) {
        FileUtils.writeFile(new File(dir, FILE_NAME_PENDING), pendingJsonArray, false);
    }

}
