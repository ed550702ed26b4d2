// Stand-in for the cast sink SDK (com.zaltatro.cast.common): its init configuration.
package com.zaltatro.cast.common.config;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.api.ILogger;

public class Config {
    public final String appId;
    public final String projectId;
    public final String deviceId;
    public final String serviceName;
    public final String licensePath;
    public final String[] localProtocols;
    public final ILogger logger;
    public final boolean debug;
    public final boolean audioPlaying;
    public final boolean autoPlayAudio;
    public final boolean videoNativeDecode;
    private ContextManager.CastContext castContext;

    private Config(Builder b) {
        appId = b.appId;
        projectId = b.projectId;
        deviceId = b.deviceId;
        serviceName = b.serviceName;
        licensePath = b.licensePath;
        localProtocols = b.localProtocols;
        logger = b.logger;
        debug = b.debug;
        audioPlaying = b.audioPlaying;
        autoPlayAudio = b.autoPlayAudio;
        videoNativeDecode = b.videoNativeDecode;
    }

    public void attachCastContext(ContextManager.CastContext context) {
        castContext = context;
    }

    public ContextManager.CastContext getCastContext() {
        return castContext;
    }

    public static class Builder {
        private String appId;
        private String projectId;
        private String deviceId;
        private String serviceName;
        private String licensePath;
        private String[] localProtocols = new String[0];
        private ILogger logger;
        private boolean debug;
        private boolean audioPlaying;
        private boolean autoPlayAudio;
        private boolean videoNativeDecode = true;

        public Builder setAppId(String v) { appId = v; return this; }
        public Builder setProjectId(String v) { projectId = v; return this; }
        public Builder setDeviceId(String v) { deviceId = v; return this; }
        public Builder setServiceName(String v) { serviceName = v; return this; }
        public Builder setLicensePath(String v) { licensePath = v; return this; }
        public Builder setLocalProtocols(String... v) { localProtocols = v; return this; }
        public Builder setLogger(ILogger v) { logger = v; return this; }
        public Builder enableDebug(boolean v) { debug = v; return this; }
        public Builder enableAudioPlaying(boolean v) { audioPlaying = v; return this; }
        public Builder enableAutoPlayAudio(boolean v) { autoPlayAudio = v; return this; }
        public Builder enableVideoNativeDecode(boolean v) { videoNativeDecode = v; return this; }

        public Config build() {
            return new Config(this);
        }
    }
}
