package com.bytedance.applog.params

import com.bytedance.applog.priority.original.ValueLoader

/**
 * Service 公参添加能力
 */
interface CommonParamsHelper {

    /**
     * 替换公参
     */
    fun handleEvent(
        event: String,
        paramsJsonString: ValueLoader<String>,
    ): String

    /**
     * 设置 log 打印
     */
    fun setLogEnable(enable: Boolean)

    /**
     * 销毁此对象
     */
    fun destroy()
}
