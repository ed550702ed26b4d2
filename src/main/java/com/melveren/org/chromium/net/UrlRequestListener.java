/*
 * Abstract lifecycle callbacks for a URL request, extended by UrlRequest, with three nested types:
 * a builder base for load flags, priority, upload buffer size and retries, a status listener, and
 * a RequestCallback that gets the request, its UrlResponseInfo and redirect, data, success or
 * failure details. Most lifecycle methods are abstract, while onProgressChanged, onErrorOccurred
 * and onCreated have empty defaults.
 */
package com.melveren.org.chromium.net;

import java.nio.ByteBuffer;

public abstract class UrlRequestListener {
    public abstract static class UrlRequestBuilderBase {
        public abstract UrlRequestBuilderBase setLoadFlags(int loadFlags);

        public abstract UrlRequestBuilderBase setPriority(int priority);

        public abstract UrlRequestBuilderBase setUploadBufferSize(int size);

        public abstract UrlRequestBuilderBase setMaxRetries(int maxRetries);
    }

    public static abstract class StatusListener {
        public abstract void onStatus(int status);
    }

    /**
     * A failure arrives through onFailed as a NetFailureException, which is an IOException, while
     * successful completion goes to onSucceeded.
     */
    public static abstract class RequestCallback {
        public abstract void onEventReceived(UrlRequestListener request, UrlResponseInfo responseInfo, String eventName);

        public abstract void onRedirectReceived(UrlRequestListener request, UrlResponseInfo responseInfo, String redirectUrl, String protocol);

        public abstract void onStatusReceived(UrlRequestListener request, UrlResponseInfo responseInfo);
        public abstract void onFailed(UrlRequestListener request, UrlResponseInfo responseInfo, NetFailureException error);
        public abstract void onDataRead(UrlRequestListener request, UrlResponseInfo responseInfo, ByteBuffer dataBuffer);
        public abstract void onSucceeded(UrlRequestListener request, UrlResponseInfo responseInfo);
    }

    /**
     * A redirect here carries the new location and protocol as strings, unlike
     * RequestCallback.onRedirectReceived, which also gets the response info.
     */
    public abstract void onRedirect(String location, String protocol);

    public abstract void onBytesSent(long httpBodyStreamSentBytes);

    public abstract void onResponseCode(int responseCode);

    public abstract void onHeaderReceived(String key, String value);

    public void onProgressChanged(int percent) {

    }

    public abstract void onReadCompleted(ByteBuffer buffer);

    public abstract void onCanceled();


    public abstract void onResponseStarted();

    public abstract void onRequestFinished();

    public abstract void onSucceeded();

    /**
     * The default is empty, so a listener without an override drops the error message and
     * throwable.
     */
    public void onErrorOccurred(String errorMessage, Throwable stack) {

    }


    public abstract void onTimeToFirstByte(long time);

    public abstract void onDurationMeasured(long duration);

    public abstract void onPriorityChanged(int priority);

    public void onCreated() {

    }

}
