/*
 * Defines the network client the live player calls and the Result that each request returns. Every
 * request method hands back one Result synchronously, and TTNetworkServiceImpl turns it into
 * listener callbacks, reading only code, headers, byteBody and exception. Results are put together
 * through the nested Builder, whose setters return the builder itself so calls chain before
 * build().
 */
package com.ss.videoarch.liveplayer;

import java.util.Map;

import org.json.JSONObject;

public interface INetworkClient {

    /**
     * Immutable outcome of one request, created only through newBuilder(). Fields never set stay
     * null, and code stays 0. TTNetworkServiceImpl treats a non-null exception as a failure whatever code
     * holds.
     */
    class Result {
        public final JSONObject response;
        public final String body;
        public final String header;
        public final Map<String, String> headers;
        /**
         * TTNetworkServiceImpl passes this array, not body or response, to onSuccess, so a client
         * must fill it for callers to see the payload.
         */
        public final byte[] byteBody;
        public final Exception exception;
        public final int code;

        /**
         * Copies references, not contents: the headers map and byteBody array stay shared with
         * whoever set them, so later changes to them show through this Result.
         */
        private Result(Builder builder) {
            this.response = builder.response;
            this.body = builder.body;
            this.header = builder.header;
            this.headers = builder.headers;
            this.byteBody = builder.byteBody;
            this.exception = builder.exception;
            this.code = builder.code;
        }

        public static class Builder {
            JSONObject response;
            String body;
            String header;
            Map<String, String> headers;
            byte[] byteBody;
            Exception exception;
            int code;

            private Builder() {
            }

            public Builder setResponse(JSONObject response) {
                this.response = response;
                return this;
            }

            public Builder setBody(String body) {
                this.body = body;
                return this;
            }

            public Builder setHeader(String header) {
                this.header = header;
                return this;
            }

            public Builder setHeaders(Map<String, String> headers) {
                this.headers = headers;
                return this;
            }

            public Builder setByteBody(byte[] byteBody) {
                this.byteBody = byteBody;
                return this;
            }

            public Builder setException(Exception e) {
                this.exception = e;
                return this;
            }

            public Builder setCode(int code) {
                this.code = code;
                return this;
            }

            /**
             * Each call makes a new Result from the builder's current fields, so one builder can
             * produce several results, and values set after a build do not change results already
             * built.
             */
            public Result build() {
                return new Result(this);
            }
        }

        public static Builder newBuilder() {
            return new Builder();
        }
    }

    /**
     * The four get and post variants are the ones TTNetworkServiceImpl forwards to; a null return
     * from any of them is reported there as a failure.
     */
    Result get(String url, Map<String, String> headers, Object tag);
    Result getWithoutCommonParameters(String url, Map<String, String> headers, Object tag);
    Result post(String url, Map<String, String> headers, String contentType,
                byte[] body, Object tag);
    Result postWithoutCommonParameters(String url, Map<String, String> headers, String contentType,
                                       byte[] body, Object tag);
    Result doPost(String url, String params);
    Result doRequest(String url, String params);
}
