/*
 * Removes fields that a gateway rejected from report payloads and marks what was removed, so the
 * data can be sent again. After a failed send, handleOGRejection reads the error body's
 * rejected_fields list, deep-copies the original payload, sets each "ReqBody."-prefixed header or
 * event path to JSON null, and tags the affected object with "__og_rejected" and a
 * "__og_rejected_fields" list. Cleaning a field listed in PRE_REJECTED_FIELDS also stores its old
 * value in preRejectedFields. preHandleOGRejection later reads that instance state to null
 * matching values before a send, so it only hits values seen in an earlier rejection handled by
 * the same instance.
 */
package com.bytedance.applog.et_verify;

import android.text.TextUtils;

import com.bytedance.applog.log.IAppLogLogger;
import com.bytedance.applog.log.LoggerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OGInterceptionHandler {

    private static final String TAG = "OGInterceptionHandler";
    private static final String OG_ERROR_KEYWORD = "Operations Gateway";
    /**
     * Captures the digits after "<#>", so "<#>3" yields 3; find() is used, so text around the
     * token is allowed.
     */
    private static final Pattern EVENT_INDEX_PATTERN = Pattern.compile("<#>(\\d+)");
    private static final String REJECTED_FIELDS_KEY = "rejected_fields";
    /**
     * Only values of these keys are remembered for the pre-send pass; today that is just user_id.
     */
    private static final List<String> PRE_REJECTED_FIELDS = Collections.singletonList("user_id");
    /**
     * Maps a field name to the string forms of values that were rejected for it. cleanDirectField
     * fills it and preHandleOGRejection reads it; it only grows.
     */
    private final Map<String, Set<String>> preRejectedFields = new HashMap<>();

    /**
     * Set to 1 on any object that had a field nulled by the pre-send pass or the path cleaner.
     */
    private static final String OG_REJECTED_MARKER = "__og_rejected";
    /**
     * JSON array of the relative paths nulled in that object; new names are appended, never
     * replaced.
     */
    private static final String OG_REJECTED_FIELDS_MARKER = "__og_rejected_fields";

    /**
     * Top-level keys whose values are event arrays, used both for scanning before a send and to
     * recognise the root of a rejected path.
     */
    private static final List<String> EVENT_TYPE_LIST = Arrays.asList(
            "event_v3",
            "event",
            "launch",
            "terminate",
            "log_data"
    );

    private static IAppLogLogger getLogger() {
        return LoggerImpl.global();
    }

    /**
     * @return true 有命中
     */
    public boolean preHandleOGRejection(final JSONObject body) {
        if (body == null) {
            return false;
        }
        boolean isHit = false;
        // Both the header pass and the event pass run for every key, so all matching places are
        // nulled, not just the first hit.
        for (String key : preRejectedFields.keySet()) {
            Set<String> blockedValues = preRejectedFields.get(key);
            if (blockedValues == null || blockedValues.isEmpty()) {
                continue;
            }

            //header 系列拦截处理
            boolean isHeaderHandled = preHandleHeader(body, key, blockedValues);
            if (isHeaderHandled) {
                isHit = true;
            }

            // event 系列拦截处理
            boolean isEventsHandled = preHandleEvents(body, key, blockedValues);
            if (isEventsHandled) {
                isHit = true;
            }
        }
        return isHit;
    }

    private boolean preHandleEvents(JSONObject root, String key, Set<String> blockedValues) {
        boolean isChanged = false;
        for (String eventPath : EVENT_TYPE_LIST) {
            JSONArray events = root.optJSONArray(eventPath);
            if (events == null) {
                continue;
            }

            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                if (event == null) {
                    continue;
                }

                // For event_v3 the marker always goes into params. A match inside params is
                // recorded as "params.user_id", a match on the event itself as plain "user_id".
                if ("event_v3".equals(eventPath)) {
                    JSONObject params = event.optJSONObject("params");
                    if (params != null) {
                        boolean isBlock = preHandleBlockList(key, params, blockedValues);
                        if (isBlock) {
                            addOGRejectionMarker(params, "params." + key);
                            isChanged = true;
                        }
                    }

                    boolean isBlock = preHandleBlockList(key, event, blockedValues);
                    if (isBlock) {
                        // Creates params when it is missing, so a match on the event still has an
                        // object to hold the marker.
                        if (params == null) {
                            params = new JSONObject();
                            try {
                                event.put("params", params);
                            } catch (JSONException e) {
                                // ignore
                            }
                        }
                        addOGRejectionMarker(params, key);
                        isChanged = true;
                    }
                } else {
                    // Other event types have no params level, so the marker is placed on the event
                    // itself.
                    boolean isBlock = preHandleBlockList(key, event, blockedValues);
                    if (isBlock) {
                        addOGRejectionMarker(event, key);
                        isChanged = true;
                    }
                }
            }

        }
        return isChanged;
    }

    private boolean preHandleHeader(JSONObject root, String key, Set<String> blockedValues) {
        boolean isChanged = false;
        JSONObject header = root.optJSONObject("header");
        if (header != null) {
            JSONObject custom = header.optJSONObject("custom");
            if (custom != null) {
                boolean isBlock = preHandleBlockList(key, custom, blockedValues);
                if (isBlock) {
                    addOGRejectionMarker(custom, "custom." + key);
                    isChanged = true;
                }
            }

            // Mirrors the event_v3 case: a match in custom is recorded as "custom.<key>", a match
            // on header as "<key>", and custom is created if needed.
            boolean isBlock = preHandleBlockList(key, header, blockedValues);
            if (isBlock) {
                if (custom == null) {
                    custom = new JSONObject();
                    try {
                        header.put("custom", custom);
                    } catch (JSONException e) {
                        // ignore
                    }
                }
                addOGRejectionMarker(custom, key);
                isChanged = true;
            }
        }
        return isChanged;
    }

    private boolean preHandleBlockList(String key, JSONObject target, Set<String> blockList) {
        Object val = target.opt(key);
        // Compares string forms, so a numeric 42 matches a stored "42".
        if (val != null && blockList.contains(String.valueOf(val))) {
            try {
                // The key is kept with a JSON null value rather than removed.
                target.put(key, JSONObject.NULL);
            } catch (JSONException e) {
                // ignore
            }
            return true;
        }
        return false;
    }

    /**
     * 根据 OG 错误响应判断是否为 OG 拦截错误
     */
    public boolean isOGRejection(JSONObject responseBody) {
        if (responseBody == null) {
            return false;
        }
        // optString gives "" for a missing key, so a body without "error" is not a rejection.
        String error = responseBody.optString("error");
        return error.contains(OG_ERROR_KEYWORD);
    }

    /**
     * 从 OG 错误响应 body 中解析 rejected_fields
     *
     * @param errorBody HTTP 错误响应 body
     * @return rejected_fields 列表，如果解析失败返回 null
     */
    public List<String> parseRejectedFields(JSONObject errorBody) {
        if (errorBody == null) {
            return null;
        }

        try {
            JSONArray rejectedFieldsArray = errorBody.optJSONArray(REJECTED_FIELDS_KEY);
            if (rejectedFieldsArray == null) {
                getLogger().warn(6, "No rejected_fields found in error response");
                return null;
            }

            List<String> rejectedFields = new ArrayList<>();
            for (int i = 0; i < rejectedFieldsArray.length(); i++) {
                // Non-string elements are converted to strings by optString; empty entries are
                // dropped, so the list may come back empty.
                String field = rejectedFieldsArray.optString(i);
                if (!TextUtils.isEmpty(field)) {
                    rejectedFields.add(field);
                }
            }
            getLogger().debug(6, "Parsed rejected fields: {}", rejectedFields);
            return rejectedFields;
        } catch (Throwable e) {
            getLogger().error(6, "Failed to parse rejected fields from error response", e);
            return null;
        }
    }

    /**
     * 清洗上报数据中的敏感字段
     *
     * @param originalData   原始上报数据
     * @param rejectedFields rejected_fields 字段路径列表
     * @return 清洗后的数据
     */
    public JSONObject cleanSensitiveFields(JSONObject originalData, List<String> rejectedFields) {
        if (originalData == null || rejectedFields == null || rejectedFields.isEmpty()) {
            return originalData;
        }

        try {
            // Deep copy by re-parsing the text, so the caller's payload is not changed; on a parse
            // error the uncopied original is returned.
            JSONObject cleanedData = new JSONObject(originalData.toString());

            for (String fieldPath : rejectedFields) {
                // Paths without the "ReqBody." prefix are skipped. Example:
                // "ReqBody.event_v3.<#>0.params.user_id" becomes "event_v3.<#>0.params.user_id".
                if (fieldPath.startsWith("ReqBody.")) {
                    String actualPath = fieldPath.substring("ReqBody.".length());
                    cleanFieldByPath(cleanedData, actualPath, fieldPath);
                }
            }

            getLogger().debug(6, "Cleaned sensitive fields, rejected count: {}", rejectedFields.size());
            return cleanedData;
        } catch (JSONException e) {
            getLogger().error(6, "Failed to clean sensitive fields", e);
            return originalData;
        }
    }

    /**
     * 根据字段路径清洗数据
     *
     * @param data          要清洗的数据对象
     * @param fieldPath     字段路径，如 "event_v3.<#>0.params.user_id"
     * @param fullFieldPath 完整字段路径，用于标记
     */
    private void cleanFieldByPath(JSONObject data, String fieldPath, String fullFieldPath) {
        // The example path splits into [event_v3, <#>0, params, user_id]; a path with no dot is
        // rejected.
        String[] parts = fieldPath.split("\\.");
        if (parts.length < 2) {
            getLogger().warn(6, "Invalid field path: {}", fieldPath);
            return;
        }

        String rootKey = parts[0];

        // Paths whose root is neither an event array key nor "header" are silently ignored.
        if (EVENT_TYPE_LIST.contains(rootKey)) {
            cleanEventArrayFieldByPath(data, fullFieldPath, parts, rootKey);
        } else if ("header".equals(rootKey)) {
            cleanHeaderFieldByPath(data, fullFieldPath, parts);
        }
    }

    private void cleanEventArrayFieldByPath(JSONObject data, String fullFieldPath, String[] parts, String arrayKey) {
        String indexStr = parts[1];
        JSONArray eventArray = data.optJSONArray(arrayKey);
        if (eventArray == null) {
            getLogger().warn(6, "Event array not found for type: {}", arrayKey);
            return;
        }

        int index = parseEventIndex(indexStr);
        if (index < 0 || index >= eventArray.length()) {
            getLogger().warn(6, "Invalid event index: {} for array size: {}", index, eventArray.length());
            return;
        }

        JSONObject event = eventArray.optJSONObject(index);
        if (event == null) {
            getLogger().warn(6, "Event object not found at index: {}", index);
            return;
        }

        JSONObject params = event.optJSONObject("params");

        // With "params" and a fourth part, the key inside params is cleaned; otherwise parts[2] is
        // cleaned on the event, as in "event.<#>1.user_id". A missing params object makes
        // cleanDirectField do nothing.
        if (parts.length >= 3) {
            String secondPart = parts[2];
            if ("params".equals(secondPart) && parts.length >= 4) {
                String fieldKey = parts[3];
                cleanDirectField(params, fieldKey, fullFieldPath);
            } else {
                cleanDirectField(event, secondPart, fullFieldPath);
            }
        }

        //event_v3 拦截层级为 params, 其它层级为 event
        if ("event_v3".equals(arrayKey)) {
            if (params == null) {
                try {
                    params = new JSONObject();
                    event.put("params", params);
                } catch (JSONException e) {
                    // ignore
                }
            }
            addOGRejectionMarker(params, concatWithStringJoin(parts, 2));
        } else {
            addOGRejectionMarker(event, concatWithStringJoin(parts, 2));
        }
    }

    private void cleanHeaderFieldByPath(JSONObject data, String fullFieldPath, String[] parts) {
        JSONObject header = data.optJSONObject("header");
        if (header == null) {
            getLogger().warn(6, "Header object not found");
            return;
        }

        // May be null here; it is created below only so the marker has a place to go.
        JSONObject custom = header.optJSONObject("custom");

        if (parts.length >= 2) {
            String secondPart = parts[1];
            // "header.custom.user_id" cleans custom's user_id, while "header.user_id" cleans the
            // key on header itself.
            if ("custom".equals(secondPart) && parts.length >= 3) {
                String fieldKey = parts[2];
                cleanDirectField(custom, fieldKey, fullFieldPath);
            } else {
                cleanDirectField(header, secondPart, fullFieldPath);
            }
        }

        if (custom == null) {
            try {
                custom = new JSONObject();
                header.put("custom", custom);
            } catch (JSONException e) {
                //ignore
            }
        }

        // The header marker always lives in custom; the recorded name starts at parts[1], e.g.
        // "custom.user_id".
        addOGRejectionMarker(custom, concatWithStringJoin(parts, 1));

    }

    /**
     * Nulls one key in place, but first records its old value for the pre-send pass when the key
     * is in PRE_REJECTED_FIELDS. A null container or a missing key leaves everything unchanged.
     */
    private void cleanDirectField(JSONObject container, String keyName, String fullFieldPath) {
        try {
            if (container != null && container.has(keyName)) {

                if (PRE_REJECTED_FIELDS.contains(keyName)) {
                    Set<String> rejectedSet = preRejectedFields.get(keyName);
                    if (rejectedSet == null) {
                        rejectedSet = new HashSet<>();
                        preRejectedFields.put(keyName, rejectedSet);
                    }
                    Object originValue = container.opt(keyName);
                    if (originValue != null && !JSONObject.NULL.equals(originValue)) { //过程中的空值无效，仅用于拦截数据失败之后判断
                        rejectedSet.add(String.valueOf(originValue));
                    }
                }

                container.put(keyName, JSONObject.NULL);
                getLogger().debug(6, "Cleaned direct field: {}", keyName);
            }
        } catch (JSONException e) {
            getLogger().error(6, "Failed to clean direct field: " + keyName, e);
        }
    }

    /**
     * Returns -1 for empty input, for text with no "<#>" token such as a plain "0", and for digit
     * runs too large for an int, such as "<#>99999999999".
     */
    private int parseEventIndex(String indexStr) {
        if (TextUtils.isEmpty(indexStr)) {
            return -1;
        }

        Matcher matcher = EVENT_INDEX_PATTERN.matcher(indexStr);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                getLogger().warn(6, "Failed to parse event index: {}", indexStr);
                return -1;
            }
        }

        return -1;
    }

    /**
     * 处理 OG 拦截并返回清洗后的数据
     *
     * @param errorResponseBody HTTP 错误响应 body
     * @param originalData      原始上报数据
     * @return 清洗后的数据，如果处理失败返回 null
     */
    public JSONObject handleOGRejection(JSONObject errorResponseBody, JSONObject originalData) {
        // A null result means there is nothing to resend: no error body, no usable
        // rejected_fields, or a null originalData, since cleanSensitiveFields returns its input
        // unchanged when that input is null.
        try {
            if (errorResponseBody == null) {
                getLogger().warn(6, "No error response body found for OG rejection");
                return null;
            }

            List<String> rejectedFields = parseRejectedFields(errorResponseBody);
            if (rejectedFields == null || rejectedFields.isEmpty()) {
                getLogger().warn(6, "No rejected fields found in OG rejection response");
                return null;
            }

            JSONObject cleanedData = cleanSensitiveFields(originalData, rejectedFields);
            if (cleanedData == null) {
                getLogger().error(6, "Failed to clean sensitive fields");
                return null;
            }

            return cleanedData;
        } catch (Exception e) {
            getLogger().error(6, "Failed to handle OG rejection and retry", e);
            return null;
        }
    }

    /**
     * 在字段中添加 OG 拦截标记
     *
     * @param container 包含字段的对象
     * @param fieldName 字段名
     */
    private void addOGRejectionMarker(JSONObject container, String fieldName) {
        // The flag is overwritten with 1 each time, while names accumulate, so marking the same
        // field twice lists it twice.
        try {
            container.put(OG_REJECTED_MARKER, 1);
            JSONArray rejectedFields = container.optJSONArray(OG_REJECTED_FIELDS_MARKER);
            if (rejectedFields == null) {
                rejectedFields = new JSONArray();
                container.put(OG_REJECTED_FIELDS_MARKER, rejectedFields);
            }
            rejectedFields.put(fieldName);
            getLogger().debug(6, "Added OG rejection marker for field: {}", fieldName);
        } catch (JSONException e) {
            getLogger().error(6, "Failed to add OG rejection marker", e);
        }
    }

    /**
     * Returns the shared unmodifiable singleton list itself.
     */
    public static List<String> getPreRejectedFields() {
        return PRE_REJECTED_FIELDS;
    }

    /**
     * Joins the elements from startIndex onward with dots, so ([event_v3, <#>0, params, user_id],
     * 2) gives "params.user_id". A null array or an out-of-range start gives null.
     */
    public static String concatWithStringJoin(String[] array, int startIndex) {
        if (array == null || startIndex < 0 || startIndex >= array.length) {
            return null;
        }
        return String.join(".", Arrays.copyOfRange(array, startIndex, array.length));
    }
}
