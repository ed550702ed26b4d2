/*
 * Parses the "ServerVQScoreConfig" block of the SDK params. It returns null unless the block
 * exists and Enabled is exactly 1, so any instance built this way reports isEnabled true. The
 * lower-bound table is kept as the raw JSON object for callers to read.
 */
package com.ss.videoarch.liveplayer.model;

import org.json.JSONObject;

/**
 * <pre>
 * ServerVQScoreConfig 参数解析
 * 格式为:
 * {
 *      "Enabled": 1,
 *      "ShortSideLowerBound": {
 *          "360": 300,
 *          "540": 200,
 *          "720": 150,
 *          "1080":100,
 *          "1440":50,
 *          "2160":10
 *      }
 * }
 * </pre>
 */
public class ServerVQScoreConfig {

    private int mEnable = 0;
    private JSONObject mShortSideLowerBound = null;


    public static ServerVQScoreConfig fromSDKParams(JSONObject sdkParams) {
        if (sdkParams == null) {
            return null;
        }
        JSONObject svqsObj = sdkParams.optJSONObject("ServerVQScoreConfig");
        if (svqsObj == null) {
            return null;
        }

        int enable = svqsObj.optInt("Enabled");
        if (enable != 1) {
            return null;
        }

        ServerVQScoreConfig config = new ServerVQScoreConfig();
        config.mEnable = enable;
        // optJSONObject returns null when the key is missing or is not an object, so
        // getShortSideLowerBound can return null even for an enabled config.
        config.mShortSideLowerBound = svqsObj.optJSONObject("ShortSideLowerBound");
        return config;
    }

    public JSONObject getShortSideLowerBound() {
        return mShortSideLowerBound;
    }

    public boolean isEnabled() {
        return mEnable == 1;
    }

    @Override
    public String toString() {
        return "ServerVQScoreConfig{" +
                "Enabled=" + mEnable +
                ", ShortSideLowerBound=" + mShortSideLowerBound +
                '}';
    }
}
