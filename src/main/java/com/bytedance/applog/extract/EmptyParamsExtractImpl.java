/*
 * No-op ParamsExtractApi used through the shared INSTANCE: nothing is appended, and no
 * common-params id is ever produced.
 */
package com.bytedance.applog.extract;

import org.json.JSONObject;

public class EmptyParamsExtractImpl implements ParamsExtractApi {
    public static final EmptyParamsExtractImpl INSTANCE = new EmptyParamsExtractImpl();

    @Override
    public void appendCommonParamsId(JSONObject event4Pack, String cpId) {
    }

    @Override
    public String createCommonParams(JSONObject commonParams) {
        return null;
    }
}
