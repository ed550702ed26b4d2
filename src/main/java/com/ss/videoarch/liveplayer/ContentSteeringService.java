package com.ss.videoarch.liveplayer;

import android.text.TextUtils;

import com.ss.videoarch.liveplayer.model.ContentSteeringRequest;
import com.ss.videoarch.liveplayer.model.ContentSteeringResponse;
import com.ss.videoarch.strategy.LiveStrategyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentSteeringService {
    private String mSessionID = null;
    /**
     * -1 means no TTL has been received or set yet.
     */
    private int mTTL = -1;

    public String getSessionID() {
        return mSessionID;
    }

    public int getTTL() {
        return mTTL;
    }

    public ContentSteeringResponse sendRequest(ContentSteeringRequest request, int timeout) {
        if (null == request) {
            return null;
        }

        // Overwrites any caller-set SessionID with the stored one, which is null before the first
        // valid response.
        request.SessionID = mSessionID;
        JSONObject body = request.toJson();
        JSONObject json = new JSONObject();
        try {
            json.put("request-path", "/api/neptune/v3/sdk/ContentSteering");
            json.put("request-body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ContentSteeringResponse response = ContentSteeringResponse.fromJson(
                (JSONObject)LiveStrategyManager.inst().getConfigAndStrategyByKeyInt(0, 32, null, json));
        // An invalid or missing response leaves the stored session ID and TTL unchanged.
        if (null == response || !response.isValid()) {
            return null;
        }

        // An empty SessionID in the reply keeps the previous session, so a reply with "" does not
        // reset it.
        if (!TextUtils.isEmpty(response.SessionID)) {
            mSessionID = response.SessionID;
        }
        // A TTL of 0 or below is ignored, keeping the last positive value or the one given to
        // setTTL.
        if (response.TTL > 0) {
            mTTL = response.TTL;
        }
        return response;
    }

    public void setTTL(int TTLInSecond) {
        this.mTTL = TTLInSecond;
    }

}
