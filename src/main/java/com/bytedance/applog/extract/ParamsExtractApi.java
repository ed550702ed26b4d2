package com.bytedance.applog.extract;

import org.json.JSONException;
import org.json.JSONObject;

public interface ParamsExtractApi {
    /**
     * Marks a stored event as carrying common params ids; the pack step fills params only for
     * events that have this key.
     */
    String KEY_CP_IDS = "__applog_cp_ids";

    /**
     * Hold the common params build id in event.
     *
     * @param event4Pack event to append the id to
     * @param cpId build id for {@link #createCommonParams(JSONObject)}
     */
    void appendCommonParamsId(JSONObject event4Pack, String cpId) throws JSONException;

    /**
     * Save current transferred commonParams, and return the bundle id for event.
     *
     * @param commonParams common params to save
     */
    String createCommonParams(JSONObject commonParams);
}
