/*
 * Stores and reads the cast_name string in a preferences DataStore named app_configs, which it
 * reaches through the context from AppContextProvider. Reading returns a flow that turns each
 * Preferences snapshot into the stored value, or an empty string when the key is absent. Writing
 * goes through edit. Both paths build the key from the same literal, so the two strings must stay
 * identical.
 */
package app.datastore

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.context.AppContextProvider

object AppConfigData {

    /**
     * 设置
     */
    private val appDataStoreDelegate = preferencesDataStore(name = "app_configs")
    /**
     * Every Context resolves this property through the one private delegate, so all callers share
     * the same DataStore for app_configs.
     */
    val Context.appDataStore by appDataStoreDelegate

    /**
     * 读取 cast_name，未设置时为空字符串
     */
    fun getCastNameFlow(): Flow<String> {
        val key = stringPreferencesKey("cast_name")
        // Nothing is read here; the store is read only when the returned flow is collected.
        val flow = AppContextProvider.getContext().appDataStore.data
        return CastNameFlow(flow, key)
    }

    /**
     * 保存 cast_name
     */
    suspend fun saveCastName(castName: String) {
        AppContextProvider.getContext().appDataStore.edit {
            // The edit block runs as a transaction, and the call suspends until the change is
            // written.
            it[stringPreferencesKey("cast_name")] = castName
        }
    }

    // 将偏好数据映射为 cast_name 的值，缺失时为空字符串
    private class CastNameFlow(
            private val flow: Flow<Preferences>,
            private val key: Preferences.Key<String>,
    ) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            flow.collect(CastNameFlowCollector(collector, key))
        }

        private class CastNameFlowCollector(
                private val collector: FlowCollector<String>,
                private val key: Preferences.Key<String>,
        ) : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                // The local value hides the parameter. For example, a snapshot without cast_name
                // emits "", while one that holds "Den" emits "Den".
                val value = value[key] ?: ""
                collector.emit(value)
            }
        }
    }
}
