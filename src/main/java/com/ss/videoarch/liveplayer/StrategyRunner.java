/*
 * Keeps a list of live-player strategies parsed from JSON and runs them through
 * LiveStrategyManager, either once on request or repeatedly on an Android Handler.
 * parseStrategyInLss must run first to fill mStrategyList; it stops any running loop and clears
 * old state before parsing, and keeps only enabled items with id 29 or 32. runStrategy and
 * runStrategyInStartup call the manager directly on the caller's thread, while startStrategy posts
 * a Runnable that reposts itself every intervalMillis until stopStrategy or stopAllStrategy
 * removes it. Posting needs a handler: one given through setHandler, or, in single-thread mode,
 * one built lazily on a private HandlerThread.
 */
package com.ss.videoarch.liveplayer;

import android.os.Handler;
import android.os.HandlerThread;

import com.ss.videoarch.liveplayer.log.MyLog;
import com.ss.videoarch.strategy.LiveStrategyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyRunner {
    private static final String TAG = "StrategyRunner";

    // Whether to run repeating strategy tasks on a dedicated handler thread, default 0 means not.
    private int mEnableStrategySingleThread = 0;

    /**
     * Chooses the parse path: 1 merges both strategy lists by name, any other value reads only the
     * StrategyInLss array. clear() leaves it alone, and every parse reads it again.
     */
    private int mEnableUseRefactorStrategy = 0;

    /**
     * Set only when a parse keeps strategy 32; getStrategyEnable(32) reports it.
     */
    private boolean mEnableRequestRealTimeApi = false;
    /**
     * Holds only enabled items with id 29 or 32, in config order on the array path and in HashMap
     * order on the merge path.
     */
    private final LinkedList<StrategyItem> mStrategyList = new LinkedList<>();
    // for mEnableStrategySingleThread = 1
    private HandlerThread mHandlerThread = null;
    /**
     * All posting and removal goes through this handler; stopAllStrategy drops it, so the next
     * loop needs setHandler again or single-thread mode to build a new one.
     */
    private Handler mHandler = null;

    private void startHandlerThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("LivePlayerStrategyRunner");
            mHandlerThread.start();
            MyLog.i(TAG, "startHandlerThread");
        }
    }

    /**
     * Quits the looper and forgets the thread, so a later startHandlerThread makes a fresh one.
     */
    private void stopHandlerThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            MyLog.i(TAG, "stopHandlerThread");
        }
    }

    /**
     * Does not stop posted runnables.
     * parseStrategyInLss calls stopAllStrategy first for that reason.
     */
    public void clear() {
        mEnableStrategySingleThread = 0;
        mEnableRequestRealTimeApi = false;
        mStrategyList.clear();
        MyLog.i(TAG, "clear");
    }

    // only strategy 32 reports its enable state
    public boolean getStrategyEnable(int strategyId) {
        boolean enable = false;
        // Any other id, including 29, reports false.
        if (strategyId == 32) {
            enable = mEnableRequestRealTimeApi;
        }
        return enable;
    }

    public boolean hasStrategyRunning() {
        for (int i = 0; i < mStrategyList.size(); i++) {
            StrategyItem item = mStrategyList.get(i);
            // An item counts as running from the moment startStrategy gives it a runnable until a
            // stop clears it, even if nothing was posted.
            if (item.isRepeats() && item.runnable != null) {
                MyLog.i(TAG, "has running strategy=" + item);
                return true;
            }
        }
        return false;
    }

    public boolean isStrategySingleThreadEnabled() {
        return mEnableStrategySingleThread == 1;
    }

    /**
     * {
     *     "EnableStrategySingleThread": 0,
     *     "EnableUseRefactorStrategy": 0,  // If 1, both strategy lists below are merged by name
     *     "StrategyInLss": {
     *         "StrategyList": [
     *             {
     *                 "Enable": 1,         // If 1, this strategy is used, otherwise it is skipped
     *                 "Type": 2,           // see StrategyItem.RunningType
     *                 "Repeat": 1,         // If 1, this strategy will be executed repeatedly by a specified period(Time)
     *                 "Name": "NewCoreNetworkStrategy",
     *                 "Time": 2000,             // interval of the repeated runs in ms
     *                 "FallbackToPlayerAbr": 0,
     *                 "StrategyInputParams": {}
     *             }
     *         ]
     *     },
     *     "StrategyInLSS": {               // map
     *         "StrategyList": {
     *               "LiveShortLinkStreamPull": {}
     *         }
     *     }
     * }
     * Only strategies 29 and 32 are kept.
     */
    public void parseStrategyInLss(JSONObject strategyConfig) {
        if (strategyConfig == null) {
            return;
        }
        // Stopping must come before clear: once the list is emptied, runnables still posted on the
        // handler could no longer be found and removed.
        if (this.hasStrategyRunning()) {
            this.stopAllStrategy();
        }
        if (!mStrategyList.isEmpty()) {
            this.clear();
        }
        // Missing keys read as 0, so the array-only path and no dedicated thread are the defaults.
        mEnableUseRefactorStrategy = strategyConfig.optInt("EnableUseRefactorStrategy");
        mEnableStrategySingleThread = strategyConfig.optInt("EnableStrategySingleThread");
        MyLog.i(TAG, "refactorConfig StrategyRunner mEnableUseRefactorStrategy:" + mEnableUseRefactorStrategy);
        if (mEnableUseRefactorStrategy != 1) {
            MyLog.i(TAG, "refactorConfig StrategyRunner not use refactor strategy");
            JSONObject strategyInLss = strategyConfig.optJSONObject("StrategyInLss");
            MyLog.i(TAG, "parse EnableStrategySingleThread="
                    + mEnableStrategySingleThread
                    + ", StrategyInLss=" + strategyInLss);
            if (strategyInLss == null) {
                return;
            }
            JSONArray strategyList = strategyInLss.optJSONArray("StrategyList");
            if (strategyList == null) {
                return;
            }
            for (int i = 0; i < strategyList.length(); i++) {
                // StrategyItem.from returns null for a null element or one whose Enable is not 1,
                // and those are skipped.
                JSONObject object = (JSONObject) strategyList.opt(i);
                StrategyItem item = StrategyItem.from(object);
                if (item == null) {
                    continue;
                }
                // Other ids are dropped even when enabled, so runStrategy and startStrategy can
                // only find 29 or 32.
                if (item.strategyId == 29
                        || item.strategyId == 32) {
                    if (item.strategyId == 32) {
                        mEnableRequestRealTimeApi = true;
                    }
                    MyLog.i(TAG, "add strategy=" + item);
                    mStrategyList.add(item);
                } else {
                    MyLog.i(TAG, "ignore strategy=" + item);
                }
            }
        } else {
            MyLog.i(TAG, "refactorConfig StrategyRunner use refactor strategy");
            // Keyed by each item's Name field: a later put with the same name replaces the earlier
            // one, so a name in both lists ends with the StrategyInLSS version, and duplicates
            // within one list keep the last.
            Map<String, StrategyItem> mapForMerge = new HashMap<String, StrategyItem>();
            JSONObject strategyInLss = strategyConfig.optJSONObject("StrategyInLss");
            if (strategyInLss != null && strategyInLss.has("StrategyList")) {
                JSONArray strategyList = strategyInLss.optJSONArray("StrategyList");
                if (strategyList != null) {
                    for (int i = 0; i < strategyList.length(); i++) {
                        JSONObject object = (JSONObject) strategyList.opt(i);
                        StrategyItem item = StrategyItem.from(object);
                        if (item == null) {
                            continue;
                        }
                        mapForMerge.put(item.name, item);
                    }
                }
            }
            JSONObject strategyInLssMap = strategyConfig.optJSONObject("StrategyInLSS");
            if (strategyInLssMap != null && strategyInLssMap.has("StrategyList")) {
                JSONObject strategyMap = strategyInLssMap.optJSONObject("StrategyList");

                // The map key only looks the entry up; the merged name comes from the inner Name
                // field, which may differ from the key.
                for (Iterator<String> iter = strategyMap.keys(); iter.hasNext();){
                    String key = iter.next();
                    JSONObject object = strategyMap.optJSONObject(key);
                    StrategyItem item = StrategyItem.from(object);
                    if (item == null) {
                        continue;
                    }
                    mapForMerge.put(item.name, item);
                }
            }

            Set<String> keys = mapForMerge.keySet();
            for (String key : keys) {
                StrategyItem item = mapForMerge.get(key);
                if (item == null) {
                    MyLog.i(TAG, "refactorConfig ignore strategy=" + item);
                    continue;
                }
                if (item.strategyId == 29
                        || item.strategyId == 32) {
                    if (item.strategyId == 32) {
                        mEnableRequestRealTimeApi = true;
                    }
                    MyLog.i(TAG, "refactorConfig add strategy=" + item);
                    mStrategyList.add(item);
                }

            }

            MyLog.i(TAG, "refactorConfig StrategyRunner mStrategyList:" + mStrategyList);
        }
    }

    /**
     * run strategy with strategyId
     */
    public <T> T runStrategy(int strategyId, T strategyDefaultValue, JSONObject sdkInfo) {

        // Only the first non-repeating item with this id is run, and its result replaces the
        // default. With no matching item the default comes back untouched: runStrategy(29, 5,
        // info) with no item 29 returns 5 without calling the manager.
        for (int i = 0; i < mStrategyList.size(); i++) {
            StrategyItem item = mStrategyList.get(i);
            if (item.strategyId == strategyId && !item.isRepeats()) {
                T result = (T) LiveStrategyManager.inst()
                        .getConfigAndStrategyByKeyInt(0, strategyId, strategyDefaultValue, sdkInfo);
                MyLog.i(TAG, "run strategy=" + item + ", result=" + result);
                strategyDefaultValue = result;
                break;
            }
        }
        return strategyDefaultValue;
    }

    public <T> void runStrategyInStartup(StrategyItem.Listener listener, JSONObject sdkInfo) {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < mStrategyList.size(); i++) {
            StrategyItem item = mStrategyList.get(i);
            StrategyItem.RunningType runningType = item.runningType;
            // Repeat is not checked here, so a repeating InStartupAndPlaying item runs once now
            // and can also be looped by startStrategy.
            if (runningType == StrategyItem.RunningType.InStartup
                    || runningType == StrategyItem.RunningType.InStartupAndPlaying) {
                // Unlike runStrategy, no default value is passed; null goes in its place.
                Object result = LiveStrategyManager.inst()
                        .getConfigAndStrategyByKeyInt(0, item.strategyId, null, sdkInfo);
                MyLog.i(TAG, "runStrategyInStartup strategy=" + item + ", sdkInfo=" + sdkInfo + ", result=" + result);
                listener.onResult(item.strategyId, result);
            }
        }
    }

    /**
     * Overrides the parsed value until the next parseStrategyInLss or clear resets it, and takes
     * effect on the next startStrategy.
     */
    public void setEnableStrategySingleThread(int enable) {
        MyLog.i(TAG, "set EnableStrategySingleThread=" + enable);
        mEnableStrategySingleThread = enable;
    }

    /**
     * An injected handler is used even in single-thread mode, because the private startStrategy
     * builds its own only when mHandler is null.
     */
    public void setHandler(Handler handler) {
        MyLog.i(TAG, "set handler=" + handler);
        mHandler = handler;
    }

    /**
     * run strategy in loop
     */
    public <T> void startStrategy(int strategyId,
                                 T strategyDefaultValue,
                                 JSONObject strategyInputParams,
                                 StrategyItem.Listener listener) {
        for (int i = 0; i < mStrategyList.size(); i++) {
            StrategyItem item = mStrategyList.get(i);
            // A matching repeating item with runningType InStartup is passed over without
            // breaking, so a later item with the same id can still start.
            if (item.strategyId == strategyId && item.isRepeats()) {
                StrategyItem.RunningType runningType = item.runningType;
                if (runningType == StrategyItem.RunningType.InPlaying
                        || runningType == StrategyItem.RunningType.InStartupAndPlaying) {
                    // A second start while running returns early and keeps the first listener and
                    // parameters.
                    if (item.runnable != null) {
                        MyLog.i(TAG, "already running strategy=" + item);
                        return;
                    }
                    item.listener = listener;
                    item.runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Each tick passes strategyInputParams, not sdkInfo, and the same
                            // default every time.
                            Object result = LiveStrategyManager.inst()
                                    .getConfigAndStrategyByKeyInt(0, item.strategyId, strategyDefaultValue, strategyInputParams);
                            MyLog.i(TAG, "execute strategy=" + item + ", result=" + result);
                            // Reads item.listener at run time, so a listener cleared by a stop is
                            // not called.
                            if (item.listener != null) {
                                item.listener.onResult(item.strategyId, result);
                            }
                            // schedule the next run
                            StrategyRunner.this.startStrategy(item);
                        }
                    };
                    // The thread must exist before the private startStrategy, which takes its
                    // looper to build the handler.
                    if (isStrategySingleThreadEnabled()) {
                        startHandlerThread();
                    }
                    MyLog.i(TAG, "start strategy=" + item);
                    // The first run comes one interval after start, not at once: with Time 2000
                    // the listener first hears about two seconds later, then every two seconds as
                    // each run reposts itself.
                    startStrategy(item);
                    break;
                }
            }
        }
    }

    /**
     * stop all repeating strategies
     */
    public void stopAllStrategy() {
        MyLog.i(TAG, "stopAllStrategy");
        for (int i = 0; i < mStrategyList.size(); i++) {
            StrategyItem item = mStrategyList.get(i);
            // Only repeating items ever get a runnable; clearing it lets startStrategy create a
            // new loop later.
            if (item.isRepeats()) {
                stopStrategy(item);
                item.runnable = null;
                item.listener = null;
            }
        }
        // Only in single-thread mode is the whole handler queue wiped; otherwise only the per-item
        // runnables removed above are taken off.
        if (isStrategySingleThreadEnabled() && mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        stopHandlerThread();
    }

    public void stopStrategy(int strategyId) {
        for (int i = 0; i < mStrategyList.size(); i++) {
            StrategyItem item = mStrategyList.get(i);
            if (item.strategyId == strategyId && item.isRepeats()) {
                stopStrategy(item);
                item.runnable = null;
                item.listener = null;
                break;
            }
        }
    }

    private void stopStrategy(StrategyItem item) {
        // With no handler nothing is removed, but the callers still clear runnable and listener.
        if (item != null && item.runnable != null && mHandler != null) {
            MyLog.i(TAG, "stop strategy=" + item);
            mHandler.removeCallbacks(item.runnable);
        }
    }

    private void startStrategy(StrategyItem item) {
        // A Time of 0 or less, including a missing one, never posts, yet the runnable stays set,
        // so hasStrategyRunning still reports the item and a new startStrategy returns early.
        if (item != null && item.runnable != null && item.intervalMillis > 0) {
            // Built lazily on the first post, only in single-thread mode and only when no handler
            // has been set.
            if (isStrategySingleThreadEnabled() && mHandler == null && mHandlerThread != null) {
                mHandler = new Handler(mHandlerThread.getLooper());
                MyLog.i(TAG, "new handler=" + mHandler);
            }
            // Without single-thread mode and without setHandler, mHandler stays null and the loop
            // never starts.
            if (mHandler != null) {
                mHandler.postDelayed(item.runnable, item.intervalMillis);
            }
        }
    }
}
