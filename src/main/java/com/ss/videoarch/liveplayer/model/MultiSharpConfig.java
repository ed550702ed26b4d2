/*
 * Builds the settings for a multi-level sharpening feature from the "MultiSharpConfig" block of
 * the SR params. fromSRParams returns null unless that block exists and Enabled is exactly 1.
 * Otherwise it starts from the constructor defaults and overwrites each field from the block,
 * keeping 15 and SHARP_LEVEL_DEFAULT as fallbacks when their keys are missing.
 */
package com.ss.videoarch.liveplayer.model;

import com.ss.texturerender.TextureRenderKeys;

import org.json.JSONObject;

/**
 * MultiSharpConfig 参数解析
 * 格式为:
 * "MultiSharpConfig": {
 * "Enabled": 1,
 * "InitSharpLevels": 15,
 * "AllowFallback": true,
 * "SharpLevel": 1,
 * "DownloadHost": "",
 * "AccessKey": "",
 * "ModelSource": 1,
 * }
 *
 */
public class MultiSharpConfig {

    /**
     * This field is private and set only by fromSRParams, so an instance made with the constructor
     * alone reports isEnabled false.
     */
    private int mEnable = 0;

    public int   mInitSharpLevels;      // 起始等级
    public boolean mAllowFallback;      // 是否fallback
    public int   mSharpLevel;           // 锐化强度
    public String mDownloadHost;        // 下载host
    public String mAccessKey;           // 认证用字串
    public int   mModelSource;           // 模型数据源, 默认为 0

    /**
     * The constructor leaves mDownloadHost and mAccessKey null. fromSRParams replaces them with
     * empty strings when the keys are missing, since optString returns "" for an absent key.
     */
    public MultiSharpConfig() {
        this.mInitSharpLevels = 15;
        this.mAllowFallback = false;
        this.mSharpLevel = TextureRenderKeys.SHARP_LEVEL_DEFAULT;
        this.mModelSource = 0;
    }

    public static MultiSharpConfig fromSRParams(JSONObject srParams) {
        if (srParams == null) {
            return null;
        }
        JSONObject multiSharpObj = srParams.optJSONObject("MultiSharpConfig");
        if (multiSharpObj == null) {
            return null;
        }

        int enable = multiSharpObj.optInt("Enabled");

        if (enable != 1) {
            return null;
        }

        MultiSharpConfig multiSharpConfig = new MultiSharpConfig();

        multiSharpConfig.mEnable = enable;
        multiSharpConfig.mInitSharpLevels = multiSharpObj.optInt("InitSharpLevels", 15);
        // optBoolean falls back to false when the key is missing or its value cannot be read as a
        // boolean.
        multiSharpConfig.mAllowFallback = multiSharpObj.optBoolean("AllowFallback");
        multiSharpConfig.mSharpLevel = multiSharpObj.optInt("SharpLevel", TextureRenderKeys.SHARP_LEVEL_DEFAULT);
        multiSharpConfig.mDownloadHost = multiSharpObj.optString("DownloadHost");
        multiSharpConfig.mAccessKey = multiSharpObj.optString("AccessKey");
        // There is no explicit fallback here, so a missing key gives 0, which matches the
        // constructor default.
        multiSharpConfig.mModelSource = multiSharpObj.optInt("ModelSource");

        return multiSharpConfig;
    }

    public boolean isEnabled() {
        return mEnable == 1;
    }

    @Override
    public String toString() {
        return "MultiSharpConfig{" +
                "Enabled=" + mEnable +
                ", InitSharpLevels=" + mInitSharpLevels +
                ", AllowFallback=" + mAllowFallback +
                ", SharpLevel=" + mSharpLevel +
                ", DownloadHost='" + mDownloadHost + '\'' +
                ", AccessKey='" + mAccessKey + '\'' +
                ", ModelSource=" + mModelSource +
                '}';
    }
}
