/*
 * Configures crash reporting. initNpth points the crash SDK's Java-crash, launch-crash,
 * native-crash and log upload settings at fixed collection URLs, sets debug mode, and then
 * initializes the SDK with NpthCommonParams. NpthCommonParams supplies the app identity from the
 * given ApmConfigInfo, while the session, user and device ids are read from AppLog each time they
 * are asked for.
 */
package app.monitor

import com.bytedance.applog.AppLog
import com.bytedance.crash.ICommonParams
import com.bytedance.crash.Npth
import com.bytedance.crash.runtime.ConfigManager
import log.Logger
import provider.AppContextProvider

object NpthHelper {
    // 崩溃上报使用的公共参数
    class NpthCommonParams(val configInfo: ApmConfigInfo): ICommonParams {

        /**
         * Builds a new map on each call. versionName fills app_version, and versionCode fills both
         * version_code and update_version_code.
         */
        override fun getCommonParams(): Map<String?, Any?>? {
            val params: MutableMap<String?, Any?> = HashMap()
            params["aid"] = configInfo.appId
            params["channel"] = configInfo.channel
            params["app_version"] = configInfo.versionName
            params["version_code"] = configInfo.versionCode
            params["update_version_code"] = configInfo.versionCode
            return params
        }

        override fun getSessionId(): String {
            return AppLog.getSessionId()
        }

        override fun getUserId(): Long {
            return AppLog.getUserID().toLong()
        }

        override fun getDeviceId(): String {
            return AppLog.getDid()
        }

        override fun getPluginInfo(): MutableMap<String?, Int>? {
            Logger.f("NpthHelper", "NpthHelper.getPluginInfo: event=NULL_AS_FAILURE")
            return null
        }

        override fun getPatchInfo(): List<String?>? {
            Logger.f("NpthHelper", "NpthHelper.getPatchInfo: event=NULL_AS_FAILURE")
            return null
        }
    }

    fun initNpth(configInfo: ApmConfigInfo, debugMode: Boolean) {
        Logger.e("NpthHelper", "initNpth: called, configInfo = $configInfo")

        // The endpoints and debug mode are set on the config manager before Npth.init runs below,
        // so they are already in place during initialization.
        val configManager: ConfigManager = Npth.getConfigManager()
        configManager.setJavaCrashUploadUrl("http://mon.snssdk.com/monitor/collect/c/crash")
        configManager.setLaunchCrashUrl("http://mon.snssdk.com/monitor/collect/c/exception")
        configManager.setNativeCrashUrl("http://mon.snssdk.com/monitor/collect/c/native_bin_crash")
        configManager.setAlogUploadUrl("http://mon.snssdk.com/monitor/collect/c/logcollect")
        configManager.setDebugMode(debugMode)
        val domainName = ""
        if (domainName.isNotEmpty()) {
            Npth.setDomainName(domainName)
        }

        // NpthCommonParams keeps the configInfo passed in here, so every later report uses the
        // identity captured at this call.
        Npth.init(AppContextProvider.context, NpthCommonParams(configInfo), true, true, true)
    }

}
