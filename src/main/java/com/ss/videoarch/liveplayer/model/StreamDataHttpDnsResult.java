/*
 * Turns a JSON object whose keys map to arrays of address records into a map from each key to a
 * list of parsed records. Records without "IP" are logged and skipped. DomainParseType and
 * ProtocolType keep their defaults when absent, and keys whose list ends up empty are left out of
 * the map.
 */
package com.ss.videoarch.liveplayer.model;

import com.ss.videoarch.liveplayer.log.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamDataHttpDnsResult {

    private static final String TAG = "StreamDataHttpDnsResult";

    /**
     * These constants supply the field defaults below, so a new record counts as
     * DnsParseTypeHttpDns and ProtocolTypeIPV4 until the JSON says otherwise.
     */
    public final int DnsParseTypeLocal = 0;
    public final int DnsParseTypeHttpDns = 1;

    public final int ProtocolTypeIPV4 = 0;
    public final int ProtocolTypeIPV6 = 1;

    public String httpDnsIp = "";
    public int domainParseType = DnsParseTypeHttpDns;
    public int protocolType = ProtocolTypeIPV4;

    public static Map<String, List<StreamDataHttpDnsResult>> parse(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        Map<String, List<StreamDataHttpDnsResult>> result = new HashMap<>();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            List<StreamDataHttpDnsResult> list = new LinkedList<>();
            String key = keys.next();
            try {
                // getJSONArray and getJSONObject throw when a value has the wrong type. The catch
                // sits outside the record loop, so one bad element drops the whole key, including
                // records parsed before it.
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                int index = 0;
                while (jsonArray != null && index < jsonArray.length()) {
                    JSONObject jsonObj = jsonArray.getJSONObject(index);

                    StreamDataHttpDnsResult streamDataHttpDnsResult = new StreamDataHttpDnsResult();
                    if (jsonObj.has("IP")) {
                        streamDataHttpDnsResult.httpDnsIp = jsonObj.optString("IP");
                        if (jsonObj.has("DomainParseType")) {
                            streamDataHttpDnsResult.domainParseType = jsonObj.optInt("DomainParseType");
                        }
                        if (jsonObj.has("ProtocolType")) {
                            streamDataHttpDnsResult.protocolType = jsonObj.optInt("ProtocolType");
                        }
                        list.add(streamDataHttpDnsResult);
                    } else {
                        MyLog.e(TAG, "No Ip in the data.");
                    }
                    index++;
                }

                // For example, {"k":[{"IP":a},{}]} maps "k" to one record with types 1 and 0,
                // while {"k":[{}]} adds no "k" entry.
                if (!list.isEmpty() && !result.containsKey(key)) {
                    result.put(key, list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

}
