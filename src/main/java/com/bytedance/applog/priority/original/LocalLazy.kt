/*
 * Implements Lazy by calling ValueLoader.load on the first read of value and keeping the result;
 * isInitialized reports whether a non-null value is held.
 */
package com.bytedance.applog.priority.original

class LocalLazy<T>(val initializer: ValueLoader<T>): Lazy<T> {
    private var cached: T? = null

    override val value: T
        get() {
            if (cached == null) {
                cached = initializer.load()
            }
            return cached!!
        }

    override fun isInitialized(): Boolean {
        return cached != null
    }
}
