/*
 * Parses the content steering service reply and decides whether it can be acted on. fromJson
 * copies the nested Error object and the top-level fields. hasError reports a non-zero code or a
 * non-empty message, and isValid also needs a PlayUrlList and a positive TTL. Both checks log
 * through MyLog when they fail.
 */
package com.ss.videoarch.liveplayer.model;

import android.text.TextUtils;

import com.ss.videoarch.liveplayer.log.MyLog;

import org.json.JSONObject;

/**
 * Content Steering 服务响应body
 */
public class ContentSteeringResponse {
    public int ErrorCode = 0;
    public String ErrorMsg = null;
    public String SessionID = null;

    /**
     * -1 stands for a key absent from the reply, because fromJson passes -1 as the optInt fallback
     * for both DisableFallback and TTL.
     */
    public int DisableFallback = -1;
    public String PlayUrlList = null;
    public int TTL = -1;
    public String SwitchReason = null;

    public static ContentSteeringResponse fromJson(JSONObject obj) {

        if (obj == null) {
            return null;
        }

        ContentSteeringResponse res = new ContentSteeringResponse();
        JSONObject errorObj = obj.optJSONObject("Error");
        if (errorObj != null) {
            res.ErrorCode = errorObj.optInt("Code");
            res.ErrorMsg = errorObj.optString("Message");
        }

        // optString returns an empty string for a missing key, so SessionID, PlayUrlList and
        // SwitchReason are never null after parsing. ErrorMsg stays null only when the reply has
        // no Error object.
        res.SessionID = obj.optString("SessionID");
        res.DisableFallback = obj.optInt("DisableFallback", -1);
        res.PlayUrlList = obj.optString("PlayUrlList");
        res.TTL = obj.optInt("TTL", -1);
        res.SwitchReason = obj.optString("SwitchReason");
        return res;
    }

    public boolean hasError() {
        boolean hasError = ErrorCode != 0 || !TextUtils.isEmpty(ErrorMsg);
        if (hasError) {
            MyLog.e("VideoLiveManager", "ContentSteeringResponse hasError code=" + ErrorCode + ", msg=" + ErrorMsg);
        }
        return hasError;
    }

    public boolean isValid() {
        // hasError runs first, so an error reply is logged twice. A reply such as
        // {"PlayUrlList":"x","TTL":0} still fails, because the TTL must be positive.
        boolean invalid = hasError() || TextUtils.isEmpty(PlayUrlList) || TTL <= 0;
        if (invalid) {
            MyLog.e("VideoLiveManager", "ContentSteeringResponse is not valid PlayUrlList=" + PlayUrlList + ", TTL=" + TTL);
        }
        return !invalid;
    }

    @Override
    public String toString() {
        return "ContentSteeringResponse{" +
                "ErrorCode=" + ErrorCode +
                ", ErrorMsg='" + ErrorMsg + '\'' +
                ", SessionID='" + SessionID + '\'' +
                ", DisableFallback=" + DisableFallback +
                ", PlayUrlList='" + PlayUrlList + '\'' +
                ", TTL=" + TTL +
                ", SwitchReason='" + SwitchReason + '\'' +
                '}';
    }
}
