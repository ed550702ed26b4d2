/*
 * Estimates how many UTF-8 bytes a string takes once JSON-escaped. Characters that need escaping
 * count 2, ASCII counts 1, code points up to 0x7FF count 2, other BMP chars count 3, and a
 * surrogate pair counts 4. For example, a, a quote and é give 1 + 2 + 2 = 5.
 */
package com.bytedance.applog.map.api

internal fun getEscapedUtf8StringLength(string: String?): Int {
    if (string == null) return 0
    var count = 0
    var i = 0
    val len = string.length
    while (i < len) {
        val c = string[i]
        when {
            // Checked before the ASCII branch, so a quote counts 2, not 1.
            c == '\\' || c == '"' || c == '/' || c == '\b' || c == '\u000C' || c == '\n' || c == '\r' || c == '\t' -> {
                count += 2
                i++
            }
            c.code <= 0x7F -> {
                count += 1
                i++
            }
            c.code <= 0x07FF -> {
                count += 2
                i++
            }
            else -> {
                // A high surrogate is treated as the start of a pair: 4 bytes are counted and both
                // chars are skipped, so one emoji counts 4.
                if (Character.isHighSurrogate(c)) {
                    count += 4
                    i += 2
                } else {
                    count += 3
                    i++
                }
            }
        }
    }
    return count
}
