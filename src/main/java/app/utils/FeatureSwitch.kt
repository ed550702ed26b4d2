/*
 * Feature switch; isEnabled returns true unconditionally.
 */
package app.utils

object FeatureSwitch {
    fun isEnabled(): Boolean {
        return true
    }
}
