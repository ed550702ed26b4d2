package com.bytedance.applog.priority.original

import androidx.annotation.Keep

// [优化配置数据类]
@Keep
data class SqliteOptConfig(
    // db 初始化配置数据
    val pragmaConfig: PragmaConfig = PragmaConfig(),

    // insert cache 方案的配置数据
    val insertCache: InsertCacheConfig = InsertCacheConfig(),

    // 是否切换为 WAL 模式
    val switchToWal: Boolean = false
)
