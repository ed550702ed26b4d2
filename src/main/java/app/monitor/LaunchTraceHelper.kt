/*
 * Sets up and brackets app launch tracing. init gives the APM instance a launch config that
 * collects performance and device data. startLaunchTrace and endLaunchTrace then open and close
 * the trace through LaunchTrace.
 */
package app.monitor

import com.bytedance.apm.Apm
import com.bytedance.apm.config.ApmInitConfig
import com.bytedance.apm.launch.LaunchInitConfig
import com.bytedance.apm.trace.LaunchTrace
import log.Logger
import provider.AppContextProvider

object LaunchTraceHelper {

    fun init() {
        Logger.e("LaunchInitHelper", "init: called")
        // Only the performance and device collectors are switched on here; all other builder
        // options keep the SDK's defaults.
        val launchInitConfig = LaunchInitConfig.Builder()
            .collectPerfData()
            .collectDeviceInfo()
            .setMaxCollectTimeMs(10 * 1000) // 最长采集时间 10s
            .build()

        Apm.getInstance().init(
            AppContextProvider.context,
            ApmInitConfig
                .builder()
                .launchInitConfig(launchInitConfig)
                .build());
    }

    fun endLaunchTrace(success: Boolean, activityFullClassName: String) {
        // 1: 启动成功, 2: 启动失败
        LaunchTrace.endTrace(if (success) 1 else 2, activityFullClassName, 5000)
    }

    fun startLaunchTrace() {
        LaunchTrace.startTrace()
    }

}
