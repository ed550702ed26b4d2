/*
 * Groups stored events into lists by the value of an isolation key, read either from a BaseData
 * record or from a JSON object. Only USER_ID yields a real value; other keys and null inputs fall
 * back to the default the caller passes.
 */
package com.bytedance.applog.isolate;

import com.bytedance.applog.store.BaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataIsolateUtils {

    public static Map<String, List<BaseData>> splitBaseDataByIsolateKey(DataIsolateKey isolateKey, List<BaseData> baseDataList) {
        Map<String, List<BaseData>> map = new HashMap<>();
        for (BaseData data : baseDataList) {
            // Items that have no key value all share the one group stored under the default passed
            // here.
            String isolateKeyValue = getIsolateKeyValue(isolateKey, data, "");
            List<BaseData> splitBaseData = map.get(isolateKeyValue);
            // For user ids 7, 9, 7 this builds two lists keyed "7" and "9", with the first holding
            // two items in input order.
            if (!map.containsKey(isolateKeyValue)) {
                splitBaseData = new ArrayList<>();
                map.put(isolateKeyValue, splitBaseData);
            }
            splitBaseData.add(data);
        }
        return map;
    }

    public static String getIsolateKeyValue(DataIsolateKey isolateKey, BaseData baseData, String defaultValue) {
        if (baseData == null || isolateKey == null) {
            return defaultValue;
        }
        if (isolateKey == DataIsolateKey.USER_ID) {
            return String.valueOf(baseData.user_id);
        } else {
            return defaultValue;
        }
    }

    public static String getIsolateKeyValue(DataIsolateKey isolateKey, JSONObject jsonObject, String defaultValue) {
        if (jsonObject == null || isolateKey == null) {
            return defaultValue;
        }
        if (isolateKey == DataIsolateKey.USER_ID) {
            // When the object has no user_id, this returns "0" rather than defaultValue.
            return jsonObject.optString("user_id", "0");
        } else {
            return defaultValue;
        }
    }
}
