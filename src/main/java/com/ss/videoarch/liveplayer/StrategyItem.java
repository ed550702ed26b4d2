package com.ss.videoarch.liveplayer;

import com.ss.videoarch.strategy.LiveStrategyManager;

import org.json.JSONObject;

/**
 * One strategy entry from config. StrategyRunner sets runnable and listener only while the entry
 * runs in a loop, and clears both when it stops.
 */
public class StrategyItem {

    /**
     * strategy loop runs in where
     */
    public enum RunningType {
        Unknown(0),
        InStartup(1),   // only run at startup
        InPlaying(2),   // only run in loop in playing
        InStartupAndPlaying(3);  // run in startup and loop in playing

        public int getValue() {
            return value;
        }

        private final int value;

        RunningType(int value) {
            this.value = value;
        }

        /**
         * Any value outside 1..3 maps to Unknown. StrategyRunner never runs an Unknown item,
         * either at startup or in a loop.
         */
        public static RunningType from(int value) {
            switch (value) {
                case 1: return InStartup;
                case 2: return InPlaying;
                case 3: return InStartupAndPlaying;
                default: return Unknown;
            }
        }
    }


    public interface Listener {
        <T> void onResult(int strategyId, T result);
    }

    public String name;   // strategy name
    public int strategyId = -1;  // see LiveStrategyManager
    /**
     * Only from() sets this. An item made with new keeps 0, so isEnabled() returns false.
     */
    private int enable = 0;  // strategy is enabled, set to 1 when the strategy is enabled
    public RunningType runningType = RunningType.Unknown;
    private int repeat = 0; // should run strategy in loop
    public long intervalMillis = -1;    // run every xx milliseconds
    public JSONObject strategyInputParams = null;
    public long fallbackToPlayer = -1;
    public Runnable runnable = null;
    public Listener listener = null;

    /**
     * create strategy item from json object, if enable field != 1, return null.
     */
    public static StrategyItem from(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optInt gives 0 for a missing or non-numeric key, so an entry without "Enable": 1 is
        // dropped.
        int enable = json.optInt("Enable");
        if (enable != 1) {
            return null;
        }

        StrategyItem item = new StrategyItem();
        item.name = json.optString("Name");
        // The id comes from the name. Runners match on the id, so a misspelled Name gives an item
        // no caller will ask for.
        item.strategyId = LiveStrategyManager.getStrategyId(item.name);
        item.enable = enable;
        item.runningType = RunningType.from(json.optInt("Type"));
        item.repeat = json.optInt("Repeat");
        // A missing "Time" gives 0, not -1. StrategyRunner never schedules an interval of 0 or
        // less.
        item.intervalMillis = json.optLong("Time");
        // This is read as an int and widened to long. A missing key gives 0, not the field's
        // default of -1.
        item.fallbackToPlayer = json.optInt("FallbackToPlayerAbr");
        item.strategyInputParams = json.optJSONObject("StrategyInputParams");
        return item;
    }

    public boolean isEnabled() {
        return enable == 1;
    }

    public boolean isRepeats() {
        return repeat == 1;
    }

    @Override
    public String toString() {
        return "StrategyItem{" +
                "name='" + name + '\'' +
                ", strategyId=" + strategyId +
                ", enable=" + enable +
                ", runningType=" + runningType +
                ", repeat=" + repeat +
                ", Time=" + intervalMillis +
                ", StrategyInputParams=" + strategyInputParams +
                ", runnable=" + runnable +
                ", listener=" + listener +
                '}';
    }
}
