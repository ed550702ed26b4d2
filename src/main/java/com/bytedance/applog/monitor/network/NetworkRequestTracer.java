/*
 * Collects the facts about one request through the setters and, on end(), reports them to a
 * NetworkMonitor as a single requestFinished call with a JSON object of extras. Duration runs from
 * construction to end(), so the tracer should be created when the request starts. Two static
 * values are shared by all tracers: a counter that numbers each tracer, and the time this class
 * was first initialized, which is used for app_run_duration. All setters must be called before
 * end(), since end() reads the fields only once.
 */
package com.bytedance.applog.monitor.network;

import android.util.Base64;

import com.bytedance.applog.monitor.v3.impl.NetworkMonitor;
import com.bytedance.bdinstall.RangersHttpException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequestTracer implements INetworkRequestTracer {
    private final Map<String, Object> customExtras = new HashMap<>();
    private byte[] reqBody;
    private final NetworkMonitor monitor;
    private final int indexId;
    private boolean isBackground;
    private String httpHeaders;
    private final String requestId;
    private final String url;
    private final long startTime;
    private long reqBodyLength;
    private long respBodyLength;
    // 请求结果的错误码
    private int errorCode;
    // 请求错误信息
    private String message;
    // 请求成功标记
    private boolean isSuccess;
    // 请求结果的 http 状态码
    private int statusCode;

    /**
     * Shared by all tracers; the first tracer gets 1, the next 2, and so on.
     */
    private static final AtomicInteger sRequestIndexId = new AtomicInteger(0);
    /**
     * Set once when the class is initialized, so app_run_duration counts from the first use of
     * this class.
     */
    private static final long coldStartTime = System.currentTimeMillis();

    public NetworkRequestTracer(NetworkMonitor monitor, String categoryName, String url) {
        this.monitor = monitor;
        indexId = sRequestIndexId.incrementAndGet();
        // For example, category "event" on the third tracer gives "event_3".
        this.requestId = categoryName + "_" + indexId;
        this.url = url;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void addExtra(String key, Object value) {
        // A later put with the same key replaces the value, and the fixed keys written in end()
        // override custom entries with the same name.
        customExtras.put(key, value);
    }

    @Override
    public void end() {
        try {
            long duration = System.currentTimeMillis() - startTime;
            JSONObject extra = new JSONObject(customExtras);
            if (reqBody != null) {
                // The body prefix is added only when the message is one of these two values,
                // ignoring case. A 250-byte body sends its first 100 bytes and a 40-byte body
                // sends all 40, as Base64 with line breaks.
                if ("error data".equalsIgnoreCase(this.message) || "empty data".equalsIgnoreCase(this.message)) {
                    String base64 = Base64.encodeToString(reqBody, 0, Math.min(reqBody.length, 100), Base64.DEFAULT);
                    try {
                        extra.put("req_body_first_100bytes", base64);
                    } catch (JSONException e) {
                        // ignore
                    }
                }
            }
            // 额外信息
            extra.put("start_time", startTime);
            extra.put("index_id", indexId);
            // With org.json, a null value removes the key, so the entry is absent when no headers
            // were set.
            extra.put("http_headers", httpHeaders);
            extra.put("is_background", isBackground);
            extra.put("app_run_duration", System.currentTimeMillis() - coldStartTime);
            // Failures here or above are swallowed by the outer catch, so end() never throws, and
            // reqBody is then left in place.
            monitor.requestFinished(requestId, url, reqBodyLength, isSuccess, statusCode, errorCode, respBodyLength, message, duration, extra);
            // Frees the body once it has been reported; a second end() reports again, but without
            // the body prefix.
            reqBody = null;
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void handleException(Throwable e) {
        StringBuilder sb = new StringBuilder();
        // For this type, the error code comes from the response code, and the message becomes
        // "rhe:" plus the exception message, with ",cause:" plus the cause message when there is
        // one.
        if (e instanceof RangersHttpException) {
            RangersHttpException rangersHttpException = (RangersHttpException) e;
            setErrorCode(rangersHttpException.getResponseCode());
            sb.append("rhe:").append(rangersHttpException.getMessage());
            Throwable cause = e.getCause();
            if (cause != null && cause.getMessage() != null) {
                setMessage(cause.getMessage());
                sb.append(",cause:").append(cause.getMessage());
            }
        } else {
            // Other exceptions leave errorCode unchanged; a message of "timeout" gives
            // "e:timeout", and a null message gives "e:null".
            sb.append("e:").append(e.getMessage());
        }
        setMessage(sb.toString());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void setHttpHeaders(String httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setReqBodyLength(long length) {
        // A later setRequestBody with a non-null body replaces this value with the array length.
        this.reqBodyLength = length;
    }

    @Override
    public void setRequestBody(byte[] requestBody) {
        // A null body leaves the earlier length and body as they were.
        if (requestBody != null) {
            this.reqBodyLength = requestBody.length;
            this.reqBody = requestBody;
        }
    }

    @Override
    public void setResponseBody(String responseBody) {
        if (responseBody != null) {
            // Counts UTF-16 chars, not encoded bytes, so multibyte text reports fewer units than
            // its byte size.
            this.respBodyLength = responseBody.length();
        }
    }

    @Override
    public void setStatusCode(int code) {
        statusCode = code;
    }

    @Override
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
