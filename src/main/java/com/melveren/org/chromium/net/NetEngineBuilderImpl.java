/*
 * An abstract fluent builder behind NetEngineListener.NetEngineBuilder: every setter returns the
 * builder itself so calls chain, and build() turns the collected settings into a
 * NetEngineListener. The settings cover protocols and compression, DNS and host rules, proxies,
 * certificates and TLS, caching and storage paths, net logging, thread configuration and core
 * binding, and app and user-agent identity. The class holds no state, so how settings are stored,
 * checked or defaulted rests with the concrete subclass.
 */
package com.melveren.org.chromium.net;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Map;

public abstract class NetEngineBuilderImpl {
    public abstract NetEngineBuilderImpl addHostRule(String dnsRule, int boost, int priority);

    /**
     * This is the last step of the chain, and NetEngineBuilder.build() returns its result
     * unchanged.
     */
    public abstract NetEngineListener build();

    public abstract NetEngineBuilderImpl enableDefaults();

    public abstract NetEngineBuilderImpl setAcceptLanguage(String acceptLanguage);

    public abstract NetEngineBuilderImpl setAppInfo(TTAppInfoProvider.AppInfo appInfo);

    public abstract NetEngineBuilderImpl setAppInfoProvider(TTAppInfoProvider provider);

    public abstract NetEngineBuilderImpl setAsyncDnsEnabled(boolean enable);

    public abstract NetEngineBuilderImpl setBrotliEnabled(boolean isBrotliEnabled);

    /**
     * The factory type is nested in NetEngineBase.NetEngineBuilderBase, the same type the wrapping
     * builder accepts.
     */
    public abstract NetEngineBuilderImpl setCallbackFactory(NetEngineBase.NetEngineBuilderBase.CallbackFactory callbackFactory);

    public abstract NetEngineBuilderImpl setCertificates(ArrayList<byte[]> certificates);

    public abstract NetEngineBuilderImpl setCompressionEnabled(boolean isEnable);

    public abstract NetEngineBuilderImpl setConnectTimeout(long timeoutMs);

    public abstract NetEngineBuilderImpl setCoreBindingController(CoreBindingController coreBindingController);

    public abstract NetEngineBuilderImpl setDataReductionProxy(boolean isEnableHttpProxy, String proxyKey);

    public abstract NetEngineBuilderImpl setDnsEnabled(boolean isEnable);

    public abstract NetEngineBuilderImpl setEventListener(NetEventListener eventListener);

    /**
     * The keys are String arrays, and Java arrays use identity equality and hashing, so two arrays
     * with equal contents count as distinct keys and a lookup needs the same array instance.
     */
    public abstract NetEngineBuilderImpl setHostOverrides(Map<String[], Pair<byte[], byte[]>> hostOverrides);

    public abstract NetEngineBuilderImpl setHttp2Enabled(boolean isEnable);

    public abstract NetEngineBuilderImpl setHttpCacheSize(long value);

    public abstract NetEngineBuilderImpl setLoggerProvider(NetLogger netLogger);

    public abstract NetEngineBuilderImpl setLogFilePath(String logFilePath);

    /**
     * NetEngineBuilder calls this and setNetLogLevel on this class directly, not through an apply
     * method of its base.
     */
    public abstract NetEngineBuilderImpl setNetLogEnabled(boolean netLogEnabled);

    public abstract NetEngineBuilderImpl setNetLogLevel(int netLogLevel);

    public abstract NetEngineBuilderImpl setNetLogMaxSize(long netLogMaxSize);

    public abstract NetEngineBuilderImpl setPoolLimit(int group, long value);

    public abstract NetEngineBuilderImpl setProductVersion(String productVersion);

    public abstract NetEngineBuilderImpl setProxyServer(String proxyserver);

    public abstract NetEngineBuilderImpl setQuicEnabled(boolean isQuicEnabled);

    public abstract NetEngineBuilderImpl setRetryEnabled(boolean isRetry);

    public abstract NetEngineBuilderImpl setSamplingSettings(TTSamplingSettingProvider.TTSlaSamplingSetting samplingSettings);

    public abstract NetEngineBuilderImpl setSdchEnabled(boolean isEnable);

    public abstract NetEngineBuilderImpl setSessionFilePath(String sessionFilePath);

    public abstract NetEngineBuilderImpl setSpdyEnabled(boolean isEnable);

    public abstract NetEngineBuilderImpl setStaleDnsEnabled(boolean value);

    public abstract NetEngineBuilderImpl setStoragePath(String value);

    public abstract NetEngineBuilderImpl setThreadConfigs(ArrayList<TTThreadConfigInfoProvider.ThreadConfigInfo> threadConfigs);

    public abstract NetEngineBuilderImpl setThreadPriority(int priority);

    public abstract NetEngineBuilderImpl setTlsOptions(boolean isReduceCertificateVerifyTimeConsume, boolean isEnableCertRationalization);

    public abstract NetEngineBuilderImpl setUserAgent(String userAgent);

    public abstract NetEngineBuilderImpl setUserAgentSuffix(String userAgentSuffix);
}
