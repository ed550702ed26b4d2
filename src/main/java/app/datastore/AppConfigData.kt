package app.datastore

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import l5.AppContextProvider
import t0.b
import u0.a
import u0.d_2
import u0.f

object AppConfigData {

    /**
     * 设置
     */
    private val appDataStoreDelegate = b("app_configs")
    /**
     * Every Context receiver goes through this single delegate, so all callers reach the same
     * app_configs store.
     */
    val Context.appDataStore by appDataStoreDelegate

    /**
     * 读取 cast_name，未设置时为空字符串
     */
    fun getCastName(): Flow<String> {
        val key = f("cast_name")
        val flow = AppContextProvider.getContext().appDataStore.data
        return CastNameFlow(flow, key)
    }

    /**
     * 保存 cast_name
     */
    suspend fun saveCastName(castName: String) {
        AppContextProvider.getContext().appDataStore.a {
            it.i(f("cast_name"), castName)
        }
    }

    // 将偏好数据映射为 cast_name 的值，缺失时为空字符串
    private class CastNameFlow(
            private val flow: Flow<d_2>,
            private val key: d_2.a_2<String>,
    ) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            // Each collection subscribes to the upstream data anew and maps every emitted
            // snapshot.
            flow.collect(CastNameFlowCollector(collector, key))
        }

        private class CastNameFlowCollector(
                private val collector: FlowCollector<String>,
                private val key: d_2.a_2<String>,
        ) : FlowCollector<d_2> {
            override suspend fun emit(value: d_2) {
                // An unset key yields an empty string, so collectors cannot tell it apart from a
                // saved empty name.
                val value = value.b(key) ?: ""
                collector.emit(value)
            }
        }
    }
}
