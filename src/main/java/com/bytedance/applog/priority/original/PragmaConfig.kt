package com.bytedance.applog.priority.original

import androidx.annotation.Keep

@Keep
data class PragmaConfig(
    val connectLimitAll: Boolean = false,
    val connectLimitLow: Boolean = false,
    val closeSynchronous: Boolean = false,
    val mmapSize: Long = 0L,
    val checkpointLimit: Int = 0
)
