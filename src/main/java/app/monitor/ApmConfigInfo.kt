package app.monitor

// 各平台公共需要的信息
data class ApmConfigInfo(val appId: Int,  // app id
                         val appName: String,  // app 名称
                         val channel: String,  // app 发布渠道
                         val versionCode: String,  // app 版本号
                         val versionName: String,  // app 版本名称
                         val deviceId: String = ""  // 火山引擎设备id
)
