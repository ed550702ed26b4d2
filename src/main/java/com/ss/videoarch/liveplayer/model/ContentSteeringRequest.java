/*
 * Holds the fields sent to the content steering service and turns them into a JSON body. A caller
 * fills the public fields, checks isValid, then sends the result of toJson. The JSON key strings
 * are literals, so renaming a field does not change the wire format.
 */
package com.ss.videoarch.liveplayer.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content Steering 服务请求body
 */
public class ContentSteeringRequest {
    public String StreamID = null;
    public String AppID = null;
    public String SessionID = null;
    public String PlayingUrl = null;
    public JSONArray MainUrls = null;
    public JSONArray BackupUrls = null;
    /**
     * Numeric fields stay at 0 until set, and toJson leaves out any of them that is 0 or negative.
     */
    public long EstimatedThroughput = 0;
    public long VideoBitrate = 0;
    public long StallNum = 0;
    public long BufferSize = 0;
    public long PlayingTime = 0;
    public String errorCode = null;
    public String PlayScene = null;

    public boolean isValid() {
        // Requires a non-empty StreamID, AppID and PlayingUrl and at least one entry in each of
        // MainUrls and BackupUrls; every other field is optional.
        return !TextUtils.isEmpty(StreamID) && !TextUtils.isEmpty(AppID) && !TextUtils.isEmpty(PlayingUrl) && (MainUrls != null && MainUrls.length() > 0) && (BackupUrls != null && BackupUrls.length() > 0);
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // The three identity keys are written without a check. org.json removes the key when
            // put is given a null value, so a null field leaves that key out instead of writing
            // null.
            obj.put("StreamID", StreamID);
            obj.put("AppID", AppID);
            obj.put("PlayingUrl", PlayingUrl);
            if (MainUrls != null && MainUrls.length() > 0) {
                obj.put("MainUrls", MainUrls);
            }
            if (BackupUrls != null && BackupUrls.length() > 0) {
                obj.put("BackupUrls", BackupUrls);
            }
            if (!TextUtils.isEmpty(SessionID)) {
                obj.put("SessionID", SessionID);
            }
            // Each optional field is added only when it carries a value, meaning a positive number
            // or a non-empty string; for example, StallNum 0 produces no StallNum key.
            if (EstimatedThroughput > 0) {
                obj.put("EstimatedThroughput", EstimatedThroughput);
            }
            if (VideoBitrate > 0) {
                obj.put("VideoBitrate", VideoBitrate);
            }
            if (StallNum > 0) {
                obj.put("StallNum", StallNum);
            }
            if (BufferSize > 0) {
                obj.put("BufferSize", BufferSize);
            }
            if (PlayingTime > 0) {
                obj.put("PlayingTime", PlayingTime);
            }
            if (!TextUtils.isEmpty(errorCode)) {
                obj.put("errorCode", errorCode);
            }
            if (!TextUtils.isEmpty(PlayScene)) {
                obj.put("PlayScene", PlayScene);
            }
        } catch (JSONException e) {
            // The exception is only printed, and the object returned still holds every key put
            // before the failure.
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    public String toString() {
        return "ContentSteeringRequest{" +
                "StreamID='" + StreamID + '\'' +
                ", AppID='" + AppID + '\'' +
                ", SessionID='" + SessionID + '\'' +
                ", PlayingUrl='" + PlayingUrl + '\'' +
                ", MainUrls=" + MainUrls +
                ", BackupUrls=" + BackupUrls +
                ", EstimatedThroughput=" + EstimatedThroughput +
                ", VideoBitrate=" + VideoBitrate +
                ", StallNum=" + StallNum +
                ", BufferSize=" + BufferSize +
                ", PlayingTime=" + PlayingTime +
                ", errorCode='" + errorCode + '\'' +
                ", PlayScene='" + PlayScene + '\'' +
                '}';
    }
}
