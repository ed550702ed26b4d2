/*
 * Picks and runs one main-looper message observer according to a start mode. setStartMode and
 * start may arrive in either order. A start before any mode only moves sStartMode from INIT to
 * NONE, and a later setStartMode then begins recording; the mode can be set only once. The
 * observer is registered with LooperObserverMonitor. dumpMessages writes the mode name and the
 * observer's records to a directory, and the static load and push methods read such directories
 * back into crash JSON.
 */
package com.bytedance.crash.looper;

import android.text.TextUtils;

import com.bytedance.apm.block.LooperObserverMonitor;
import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/*
 * 主线程Looper记录模块
 */
public class MessageRecorder {
    /**
     * Each mode above NONE maps to one observer in createObserver; setStartMode rejects NONE and
     * anything below it.
     */
    public static final int START_MODE_INIT = -1;
    // 关闭状态
    public static final int START_MODE_NONE = 0;

    public static final int START_MODE_SILENT = 1;
    public static final int START_MODE_SIMPLE = 2;
    public static final int START_MODE_FULL = 3;
    public static final int START_MODE_IDLE = 4;
    public static final int START_MODE_DEFERRED = 5;
    public static final int START_MODE_REDEX = 6;

    private static int sStartMode = START_MODE_INIT;
    private static MessageObserver sCurrentObserver;
    private static boolean sIsBlockMonitorEnabled;

    /**
     * Returns null for NONE, INIT or any unlisted value, in which case start() leaves no observer
     * running.
     */
    private static MessageObserver createObserver(int mode) {
        MessageObserver messageObserver = null;
        switch (mode) {
            case START_MODE_SILENT:
                messageObserver = new SilentMessageObserver();
                break;
            case START_MODE_SIMPLE:
                messageObserver = new SimpleMessageObserver();
                break;
            // FULL and REDEX both use FullMessageObserver and differ only in the boolean passed.
            case START_MODE_FULL:
                messageObserver = new FullMessageObserver(false);
                break;
            case START_MODE_IDLE:
                messageObserver = new IdleMessageObserver();
                break;
            case START_MODE_DEFERRED:
                messageObserver = new DeferredMessageObserver();
                break;
            case START_MODE_REDEX:
                messageObserver = new FullMessageObserver(true);
                break;
        }
        return messageObserver;
    }

    /*
     * Dump消息到指定文件夹
     */
    public synchronized static void dumpMessages(File directory) {
        // The mode name is written even when no observer is running, so a dump always records the
        // mode, including "none" or "init".
        dumpStartMode(directory);
        if (sCurrentObserver != null) {
            sCurrentObserver.dumpMessages(directory);
        }
    }

    private static String startModeToString(int startMode) {
        String stringMode = "unknown";
        switch (startMode) {
            case START_MODE_NONE:
                stringMode = "none";
                break;
            case START_MODE_SILENT:
                stringMode = "silent";
                break;
            case START_MODE_SIMPLE:
                stringMode = "simple";
                break;
            case START_MODE_FULL:
                stringMode = "full";
                break;
            case START_MODE_IDLE:
                stringMode = "idle";
                break;
            case START_MODE_DEFERRED:
                stringMode = "deferred";
                break;
            case START_MODE_INIT:
                stringMode = "init";
                break;
            case START_MODE_REDEX:
                stringMode = "redex";
                break;
        }
        return stringMode;
    }

    private static final String FILE_NAME_START_MODE = "start_mode.dat";

    /**
     * Overwrites start_mode.dat; a failed write is ignored and the dump continues.
     */
    private static void dumpStartMode(File directory) {
        String stringMode = startModeToString(sStartMode);
        try {
            FileUtils.writeFile(new File(directory, FILE_NAME_START_MODE), stringMode, false);
        } catch (IOException ignore) {
        }
    }

    private static void loadStartMode(JSONObject dst, File directory) {
        String result = FileSystemUtils.readUtf8File(new File(directory, FILE_NAME_START_MODE));
        // An empty read is reported as "unknown", the same fallback startModeToString uses.
        JSONUtils.put(dst, "message_recorder_start_mode", TextUtils.isEmpty(result) ? "unknown" : result);
    }

    public synchronized static void enableBlockMonitor() {
        // Only the first call acts; later calls are ignored.
        if (!sIsBlockMonitorEnabled) {
            sIsBlockMonitorEnabled = true;
            // Only a running FullMessageObserver is switched on at once. Other observers are not
            // told, and the flag stays readable through isEnabledBlockMonitor.
            if (sCurrentObserver instanceof FullMessageObserver) {
                ((FullMessageObserver) sCurrentObserver).enableBlockMonitor();
            }
        }
    }

    public static boolean isEnabledBlockMonitor() {
        return sIsBlockMonitorEnabled;
    }

    public static void loadFiles(JSONObject dst, File directory) {
        FullJsonFormat.loadFiles(dst, directory);
    }

    public static void pushAnrDataToCrashBody(JSONObject dstNode, File directory) {
        FullJsonFormat.pushAnrDataToCrashBody(dstNode, directory);
    }

    public static void pushAnrDataToFilters(JSONObject crash, JSONObject filters, File directory) {
        // Adds the recorded start mode before the observers' own filter data.
        loadStartMode(filters, directory);
        FullJsonFormat.pushAnrDataToFilters(crash, filters);
        SimpleMessageObserver.pushAnrDataToFilters(crash, filters, directory);
    }

    /**
     * 设置开启模式，仅可设置一次；若此前已调用过 start()，则立即开启记录器。
     *
     * @param mode 开启模式
     */
    public synchronized static void setStartMode(int mode) {
        // Accepts only a positive mode, and only while no positive mode is set; for example,
        // setStartMode(3) followed by setStartMode(2) keeps 3.
        if (mode <= START_MODE_NONE || sStartMode > START_MODE_NONE) {
            return;
        }
        int currentMode = sStartMode;
        sStartMode = mode;
        // NONE here means start() already ran without a mode, so recording begins now; coming from
        // INIT, the mode waits for a later start().
        if (currentMode == START_MODE_NONE) {
            start();
        }
    }

    /*
     * 停止Looper消息监测
     */
    public synchronized static void stop() {
        // Unregisters, stops, then clears the observer. sStartMode is kept, so a later start()
        // builds a fresh observer for the same mode.
        if (sCurrentObserver != null) {
            LooperObserverMonitor.removeMessageObserver(sCurrentObserver);
            sCurrentObserver.stop();
            sCurrentObserver = null;
        }
    }

    /*
     * 开启Looper消息监测；尚未设置开启模式时仅记录为已请求开启
     */
    public synchronized static void start() {
        // Calling start again is a no-op while an observer exists.
        if (sCurrentObserver != null) {
            return;
        }
        // With no mode yet, the request is remembered as NONE so that setStartMode can start
        // recording later.
        if (sStartMode == START_MODE_INIT) {
            sStartMode = START_MODE_NONE;
            return;
        }
        MessageObserver messageObserver = createObserver(sStartMode);
        if (messageObserver != null) {
            // The observer is started before it is registered; init(null) runs on every start that
            // creates an observer.
            messageObserver.start();
            LooperObserverMonitor.init(null);
            LooperObserverMonitor.addMessageObserver(messageObserver);
        }
        // This is assigned even when null, so a later start() tries again.
        sCurrentObserver = messageObserver;
    }
}
