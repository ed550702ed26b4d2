/*
 * An abstract handle for one request: RequestBuilder collects URL, method, headers, timeouts,
 * redirect and port settings and build() returns the handle. The handle is started, read into
 * caller buffers, redirected, cancelled and disposed, while RequestListener receives redirects,
 * timing, read results, failures and the response start.
 */
package com.melveren.org.chromium.net;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public abstract class RequestHandle {
    public abstract void dispose();

    public abstract void cancel();

    public abstract void read(ByteBuffer buffer);

    public abstract boolean isDone();

    public abstract void followRedirect(String url);

    public abstract void start();

    /**
     * Only onRedirectReceived has a body, an empty one, so a listener that ignores redirects need
     * not override it, while the other four callbacks must be implemented.
     */
    public abstract static class RequestListener {
        public void onRedirectReceived(RequestHandle handle, String newUrl) {
        }

        public abstract void onTimingReported(RequestHandle handle, String event, long startTime, long endTime, boolean success);

        public abstract void onReadCompleted(RequestHandle handle, ByteBuffer buffer, int bytesRead);

        public abstract void onFailed(RequestHandle handle, int errorCode, String errorMessage);

        /**
         * The headers reach this callback as a single String, not as a map.
         */
        public abstract void onResponseStarted(RequestHandle handle, int statusCode, String statusText, String headers);
    }

    public abstract static class RequestBuilder {
        public abstract RequestBuilder setTimeoutMillis(long timeoutMillis);

        public abstract RequestBuilder setUrl(String url);

        public abstract RequestBuilder setExtraHeaders(Map<String, String> headers);

        public abstract RequestBuilder setHeaders(Map<String, String> headers);

        public abstract RequestBuilder setUploadLength(long length);

        public abstract RequestHandle build();

        public abstract RequestBuilder setAllowedPorts(List<String> ports);

        public abstract RequestBuilder setAllowDirectConnection(boolean allow);

        public abstract RequestBuilder setMethod(String method);

        public abstract RequestBuilder setPriorityLevel(int priority);

        public abstract RequestBuilder setFollowRedirects(boolean follow);

        public abstract RequestBuilder setMaxRedirects(int maxRedirects);

        public abstract RequestBuilder setLoadFlags(int flags);
    }
}
