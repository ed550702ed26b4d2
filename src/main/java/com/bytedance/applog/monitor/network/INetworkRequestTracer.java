/*
 * Defines the calls that record facts about one network request and then report them with end().
 * Implementations hold values given through the setters until end() is called. EMPTY is a
 * do-nothing tracer whose isEnabled() returns false, so a caller can check that flag and skip
 * gathering data that would only be thrown away.
 */
package com.bytedance.applog.monitor.network;

public interface INetworkRequestTracer {
    void addExtra(String key, Object value);

    /**
     * Closes the trace; implementations report whatever values were set before this call.
     */
    void end();

    void handleException(Throwable throwable);

    /**
     * False means the tracer drops everything it is given.
     */
    boolean isEnabled();

    void setBackground(boolean isBackground);

    void setErrorCode(int errorCode);

    void setHttpHeaders(String httpHeaders);

    void setMessage(String message);

    void setReqBodyLength(long length);

    void setRequestBody(byte[] requestBody);

    void setResponseBody(String responseBody);

    void setStatusCode(int statusCode);

    void setSuccess(boolean isSuccess);

    /**
     * Shared no-op tracer: every setter and end() ignore their input, so it can be passed wherever
     * a tracer is needed.
     */
    INetworkRequestTracer EMPTY = new INetworkRequestTracer() {
        @Override
        public void addExtra(String key, Object value) {
        }

        @Override
        public void end() {
        }

        @Override
        public void handleException(Throwable throwable) {
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void setBackground(boolean isBackground) {
        }

        @Override
        public void setErrorCode(int errorCode) {
        }

        @Override
        public void setHttpHeaders(String httpHeaders) {
        }


        @Override
        public void setMessage(String message) {
        }

        @Override
        public void setReqBodyLength(long length) {
        }

        @Override
        public void setRequestBody(byte[] requestBody) {
        }

        @Override
        public void setResponseBody(String responseBody) {
        }

        @Override
        public void setSuccess(boolean isSuccess) {
        }

        @Override
        public void setStatusCode(int code) {

        }
    };
}
