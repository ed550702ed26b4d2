/*
 * Declares the contract for business common parameters: values are stored under string keys with
 * set, read back with get, and dropped with remove or clear; every set variant may throw
 * JSONException.
 */
package com.bytedance.applog.params

import androidx.lifecycle.r_2
import org.json.JSONException

/**
 * 业务公参设置接口
 */
interface BizCommonParamsApi {
    /**
     * 动态添加一个公共参数, 后面可以用get取得
     */
    @Throws(JSONException::class)
    operator fun set(key: String, value: Any?)

    /**
     * Like set(key, value), but also passes a params map with the value.
     */
    @Throws(JSONException::class)
    operator fun set(key: String, value: Any?, params: Map<String, Any>)

    /**
     * Like set(key, value), but also takes an r_2 argument.
     */
    @Throws(JSONException::class)
    fun setWithLifecycle(key: String, value: Any?, lifecycle: r_2)

    @Throws(JSONException::class)
    fun setWithLifecycle(key: String, value: Any?, params: Map<String, Any>, lifecycle: r_2)

    /**
     *清除所有的公共参数;
     */
    fun clear()

    /**
     * 清除特定的一项参数
     */
    fun remove(key: String)

    /**
     * 获取到公共参数中的一项
     */
    operator fun get(key: String): Any?

    /**
     * 设置规则
     */
    fun setRuleConfig(config: String)

    fun setCacheCapability(capability: Int)

    fun setLifecycleEnable(enable: Boolean)
}
