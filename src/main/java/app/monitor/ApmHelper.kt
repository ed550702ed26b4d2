package app.monitor

import com.bytedance.apm.Apm
import com.bytedance.apm.config.ApmInitConfig
import com.bytedance.apm.config.ApmStartConfig
import com.bytedance.apm.core.IDynamicParams
import com.bytedance.applog.AppLog
import com.bytedance.memory.MemoryWidget
import com.bytedance.memory.model.MemoryWidgetConfig
import log.Logger
import provider.AppContextProvider

object ApmHelper {

    /**
     * Sets only SDK options here; app identity and detection settings are supplied later by
     * start.
     */
    fun init(debugMode: Boolean) {
        Logger.e("ApmHelper", "init: called")
        Apm.getInstance().init(
            AppContextProvider.context,
            ApmInitConfig
                .builder()
                .supportMultiFrameRate(true)
                .cacheBufferCount(1000)             // Trace SDK 内部缓存的日志条数
                .viewIdMonitorPageSwitch(true)      // use apm for page_switch instead of customise
                .maxValidLaunchTimeMs(20 * 1000)    // 有效启动时间 20s
                .debugMode(debugMode)
                .build()
        )
    }

    fun start(configInfo: ApmConfigInfo) {
        Logger.e("ApmHelper", "start: called, configInfo = $configInfo")
        val builder = ApmStartConfig.builder()
        builder
            .aid(configInfo.appId)
            .channel(configInfo.channel)
            .appVersion(configInfo.versionName)
            .updateVersionCode(configInfo.versionCode)
            .deviceId(configInfo.deviceId)
            .dynamicParams(ApmDynamicParams())

        builder
            .widget(
                MemoryWidget(
                    MemoryWidgetConfig.newBuilder().build(),
                    null
                )
            )
            .blockDetect(true)          // 是否启用卡顿检测
            .seriousBlockDetect(true)   // 是否启用主线程卡顿检测
            .blockThresholdMs(2500)     // 卡顿阙值
        // Both builder chains above configure the same builder, so identity, memory widget and
        // block detection all start in one call.
        Apm.getInstance().start(builder.build())
    }

    /**
     * 动态信息接口
     */
    private class ApmDynamicParams : IDynamicParams {

        override fun getUid(): Long {
            // getDid yields a String; before registration ends (empty) or when it is not numeric,
            // the uid is 0.
            return AppLog.getDid()?.toLongOrNull() ?: 0L
        }

        override fun getCommonParams(): Map<String, String> {
            // 这里可以补充Trace的动态公参, 不一定必须有, 注意数据规范约定!!!!
            val params: MutableMap<String, String> = HashMap()
            // The map stays empty, so no extra dynamic common parameters go with trace data.
            return params
        }

        override fun getSessionId(): String? {
            return AppLog.getSessionId()
        }
    }
}
