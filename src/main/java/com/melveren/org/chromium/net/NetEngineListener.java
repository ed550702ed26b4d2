/*
 * A base for a network engine that both exposes engine callbacks and is built through the nested
 * NetEngineBuilder. The builder wraps a NetEngineBuilderImpl through NetEngineBuilderBase: most
 * setters forward their argument to an apply method of that base and return this for chaining, the
 * two net-log setters call the implementation directly, and build() asks the implementation for
 * the finished engine. The engine's event callbacks are empty hooks and its stats getters return
 * fixed placeholder values, so a subclass overrides only what it reports. Creating request
 * builders is the only method declared abstract here.
 */
package com.melveren.org.chromium.net;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class NetEngineListener extends NetEngineBase {

    /**
     * The setters are thin adapters whose names, such as setIsQuicEnabled or
     * setNetworkThreadPriority, differ from both the base apply methods and the implementation
     * setters, so a renamed option has to be traced through all three layers.
     */
    public static class NetEngineBuilder extends NetEngineBuilderBase {

        /**
         * Passes the given implementation to the base, and build() and the two net-log setters
         * then use it through the inherited builderImpl reference.
         */
        public NetEngineBuilder(NetEngineBuilderImpl netEngineBuilderImpl){
            super(netEngineBuilderImpl);
        }

        /**
         * Builds from an application context and an SDCH flag, leaving the choice of
         * implementation to the base; build() dereferences builderImpl, so it relies on the base
         * having set it.
         */
        public NetEngineBuilder(Context applicationContext, boolean sdchEnabled) {
            super(applicationContext, sdchEnabled);
        }

        /**
         * Like the other setters, this forwards the value with no check of its own and returns
         * this, so calls chain, e.g. new
         * NetEngineBuilder(impl).setHttpCacheSize(n).setStoragePath(p).build().
         */
        public NetEngineBuilder setHttpCacheSize(long value) {
            super.applyHttpCacheSize(value);
            return this;
        }

        public NetEngineBuilder setProductVersion(String value) {
            super.applyProductVersion(value);
            return this;
        }

        public NetEngineBuilder setEventListener(NetEventListener value) {
            super.applyEventListener(value);
            return this;
        }

        public NetEngineBuilder setIsQuicEnabled(boolean value) {
            super.applyQuicEnabled(value);
            return this;
        }

        public NetEngineBuilder setIsSdchEnabled(boolean value) {
            super.applySdchEnabled(value);
            return this;
        }

        public NetEngineBuilder setIsBrotliEnabled(boolean value) {
            super.applyBrotliEnabled(value);
            return this;
        }

        public NetEngineBuilder setIsSpdyEnabled(boolean value) {
            super.applySpdyEnabled(value);
            return this;
        }

        public NetEngineBuilder setIsDnsEnabled(boolean value) {
            super.applyDnsEnabled(value);
            return this;
        }

        public NetEngineBuilder setIsStaleDnsEnabled(boolean value) {
            super.applyStaleDnsEnabled(value);
            return this;
        }

        public NetEngineBuilder setNetworkThreadPriority(int priority) {
            super.applyNetworkThreadPriority(priority);
            return this;
        }

        public NetEngineBuilder setStoragePath(String value) {
            super.applyStoragePath(value);
            return this;
        }

        /**
         * The group and the limit travel together, so each group needs its own call.
         */
        public NetEngineBuilder setPoolLimit(int group, long value) {
            super.applyPoolLimit(group, value);
            return this;
        }

        /**
         * This is the same String[]-keyed map as the implementation setter, whose array keys match
         * by identity, not by contents.
         */
        public NetEngineBuilder setHostOverrides(Map<String[], Pair<byte[], byte[]>> value) {
            super.applyHostOverrides(value);
            return this;
        }

        public NetEngineBuilder setCertificates(ArrayList<byte[]> value) {
            super.applyCertificates(value);
            return this;
        }

        /**
         * CallbackFactory resolves to the type nested in NetEngineBuilderBase, which this builder
         * inherits.
         */
        public NetEngineBuilder setCallbackFactory(CallbackFactory value) {
            super.applyCallbackFactory(value);
            return this;
        }

        public NetEngineBuilder setIsRetryEnabled(boolean isRetry) {
            super.applyRetryEnabled(isRetry);
            return this;
        }

        public NetEngineBuilder setUserAgent(String userAgent) {
            super.applyUserAgent(userAgent);
            return this;
        }

        public NetEngineBuilder setTlsOptions(boolean isReduceCertificateVerifyTimeConsume, boolean isEnableCertRationalization) {
            super.applyTlsOptions(isReduceCertificateVerifyTimeConsume, isEnableCertRationalization);
            return this;
        }

        public NetEngineBuilder setIsCompressionEnabled(boolean isCompress) {
            super.applyCompressionEnabled(isCompress);
            return this;
        }

        public NetEngineBuilder setProxyServer(String proxyserver) {
            super.applyProxyServer(proxyserver);
            return this;
        }

        public NetEngineBuilder addHostRule(String dnsRule, int boost, int priority) {
            super.applyHostRule(dnsRule, boost, priority);
            return this;
        }

        /**
         * Returns whatever the implementation builds; this wrapper adds no checks and keeps no
         * result, so each call asks the implementation again.
         */
        public NetEngineListener build() {
            return builderImpl.build();
        }

        /**
         * Accepts the flag but neither stores nor forwards it, so calling it changes nothing.
         */
        public NetEngineBuilder setIsDebugEnabled(boolean isDebugEnabled) {
            return this;
        }

        public NetEngineBuilder enableDefaults() {
            super.applyDefaults();
            return this;
        }

        public NetEngineBuilder setLoggerProvider(NetLogger provider) {
            super.applyLoggerProvider(provider);
            return this;
        }

        public NetEngineBuilder setAppInfoProvider(TTAppInfoProvider provider) {
            super.applyAppInfoProvider(provider);
            return this;
        }

        public NetEngineBuilder setHttp2Enabled(boolean isEnable) {
            super.applyHttp2Enabled(isEnable);
            return this;
        }

        public NetEngineBuilder setAcceptLanguage(String acceptLanguage) {
            super.applyAcceptLanguage(acceptLanguage);
            return this;
        }

        public NetEngineBuilder setConnectTimeout(long timeoutMs) {
            super.applyConnectTimeout(timeoutMs);
            return this;
        }

        public NetEngineBuilder setDataReductionProxy(boolean isEnableHttpProxy, String proxyKey) {
            super.applyDataReductionProxy(isEnableHttpProxy, proxyKey);
            return this;
        }

        public NetEngineBuilder setSamplingSettings(TTSamplingSettingProvider.TTSlaSamplingSetting samplingSettings) {
            super.applySamplingSettings(samplingSettings);
            return this;
        }

        public NetEngineBuilder setLogFilePath(String logFilePath) {
            super.applyLogFilePath(logFilePath);
            return this;
        }

        public NetEngineBuilder setSessionFilePath(String sessionFilePath) {
            super.applySessionFilePath(sessionFilePath);
            return this;
        }

        public NetEngineBuilder setAppInfo(TTAppInfoProvider.AppInfo appInfo) {
            super.applyAppInfo(appInfo);
            return this;
        }

        public NetEngineBuilder setNetLogMaxSize(long netLogMaxSize) {
            super.applyNetLogMaxSize(netLogMaxSize);
            return this;
        }

        public NetEngineBuilder setCoreBindingController(CoreBindingController coreBindingController) {
            super.applyCoreBindingController(coreBindingController);
            return this;
        }

        public NetEngineBuilder setThreadConfigs(ArrayList<TTThreadConfigInfoProvider.ThreadConfigInfo> threadConfigs) {
            super.applyThreadConfigs(threadConfigs);
            return this;
        }

        /**
         * Unlike the other forwarding setters, this bypasses the base and calls the implementation
         * directly, and setNetLogLevel below does the same.
         */
        public NetEngineBuilder setNetLogEnabled(boolean netLogEnabled) {
            builderImpl.setNetLogEnabled(netLogEnabled);
            return this;
        }

        public NetEngineBuilder setNetLogLevel(int netLogLevel) {
            builderImpl.setNetLogLevel(netLogLevel);
            return this;
        }
    }

    /**
     * The engine callbacks begin here, and each is an empty hook, so an override needs no super
     * call and an event with no override is dropped.
     */
    public void onSessionInfo(String sessionId, String socketFamily, String socketType, String socketProtocol, String socketModel, String errorCode) {

    }

    public void onResponseHeaders(String requestId,int statusCode, Map<String, String> headers) {

    }

    public void onHostResolved(String hostName) {

    }

    public void onDnsLookup(String hostName) {

    }

    public void onNetworkTypeChanged(int netType) {

    }

    public void onNetworkStateChanged(boolean available) {

    }

    public void onBytesReceived(long bytesReceived) {

    }

    public void onErrorCode(int errorCode) {

    }

    public void onStart() {

    }

    public void onCertificateError(String error) {

    }

    public void onProxyResolved(String proxyUrl) {

    }

    public void onQuicHint(String host, String port) {

    }

    public void onTimingRecorded(long start, long end, long duration, long success,
                                 long bytes, long connerId, long connerkey, long count) {

    }

    public void onEventBatch(String[] eventDetails, int idx, long value) {

    }

    public void onBatchFlush(String[] eventDetails, int idx) {

    }

    public void onCacheUpdated(boolean success) {

    }

    public void onEntriesEvicted(String[] eventDetails, int idx, int position) {

    }

    public void onRequestEvent(String requestId, int statusCode, String mimeType, Map<String, String> headers) {

    }

    /**
     * Returns null rather than an empty map, so a caller has to null-check unless a subclass
     * overrides it.
     */
    public Map<String, String> getRequestStats(String url, int isSuccess, boolean isFrequentness) {
        return null;
    }

    public void onDetailedEvent(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param11, String param12) {

    }

    public void onKeyMaterial(String[] hashes, byte[] bytes, byte[] bytes1, long timestamp, long trustType) {

    }

    public void onSamplingSettings(TTSamplingSettingProvider.TTSlaSamplingSetting setting) {

    }

    public void onTaskPriorityChanged(int configThreadPriority) {

    }

    public void onPoolResized(int count) {

    }

    public void onShutdown() {

    }

    public void onAppStateChanged(boolean success, String eventName, String eventType, String isSuccess, boolean isNavigation, String isDebug) {

    }

    /**
     * The metric getters from here return placeholders: -1 for most numeric values, outside the
     * range of a real count, while getPendingCount and getSkipCount return 0 and so look like a
     * genuine zero.
     */
    public double getAverageLatency(int flag) {
        return -1;
    }

    public double getThroughput(int flag) {
        return -1;
    }

    public int getActiveRequestCount() {
        return -1;
    }

    /**
     * Defaults to 0, not -1, so an engine without an override reports no pending work rather than
     * an unknown value.
     */
    public int getPendingCount() {
        return 0;
    }

    public int getOpenConnections() {
        return -1;
    }

    public int getQueuedCount() {
        return -1;
    }

    public int getErrorCount() {
        return -1;
    }

    /**
     * Builds a new empty HashMap on each call, so a caller may add to the result without affecting
     * later calls.
     */
    public Map<String, int[]> getCounters() {
        return new HashMap<>();
    }

    public int getRetryCount() {
        return -1;
    }

    public int getSkipCount() {
        return 0;
    }

    /**
     * Returns null, unlike getCounters, which returns an empty map.
     */
    public List<Long> getTimestamps() {
        return null;
    }

    public int getMaxConcurrency() {
        return -1;
    }

    /**
     * The default ignores the requested percentile and returns -1 for every value.
     */
    public double getLatencyPercentile(int percentileValue) {
        return -1;
    }

    public double getRatio(int beforeHandle) {
        return -1;
    }

    @Override
    public abstract UrlRequest.UrlRequestBuilder newUrlRequestBuilder(String url, UrlRequestListener.RequestCallback callback, Executor executor);

}
