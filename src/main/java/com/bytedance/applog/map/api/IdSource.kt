/*
 * Tags where an id came from. toString gives lower-case text such as "nxet" instead of the
 * constant name.
 */
package com.bytedance.applog.map.api

enum class IdSource {
    Auto,
    NxET,
    BTM,
    Custom;

    override fun toString(): String {
        return when (this) {
            Auto -> {
                "auto"
            }
            NxET -> {
                "nxet"
            }
            BTM -> {
                "btm"
            }
            Custom -> {
                "custom"
            }
        }
    }
}
