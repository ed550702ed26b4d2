/*
 * An abstract request that is itself a UrlRequestListener and is created through
 * UrlRequestBuilder.
 */
package com.melveren.org.chromium.net;

import java.util.concurrent.Executor;

public abstract class UrlRequest extends UrlRequestListener {
    /**
     * The inherited setters such as setPriority return UrlRequestBuilderBase, so chaining through
     * them loses addHeader and build without a cast.
     */
    public abstract static class UrlRequestBuilder extends UrlRequestListener.UrlRequestBuilderBase {
        public abstract UrlRequestBuilder addHeader(String name, String value);

        public abstract UrlRequest build();

        public abstract UrlRequestBuilder disableCache();

        public abstract UrlRequestBuilder setHttpMethod(String method);

        public abstract UrlRequestBuilder setRequestPriority(int priority);

        public abstract UrlRequestBuilder setUploadDataProvider(UploadDataProvider provider, Executor executor);

        /**
         * Ignores the tag and returns this, as do setTrafficStatsUid and setRequestParams, so
         * these settings take effect only in a subclass that overrides them.
         */
        public UrlRequestBuilder setTrafficStatsTag(int tag) {
            return this;
        }

        public UrlRequestBuilder setTrafficStatsUid(int uid) {
            return this;
        }

        public UrlRequestBuilder setRequestParams(RequestParams.RequestParamsBuilder params) {
            return this;
        }
    }
}
