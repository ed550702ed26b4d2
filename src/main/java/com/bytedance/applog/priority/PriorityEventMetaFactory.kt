/*
 * Supplies per-event metadata values and the current user, which may be null.
 */
package com.bytedance.applog.priority

interface PriorityEventMetaFactory {
  fun nt(): Int

  fun eventIndex() : Long

  fun abSdkVersion(): String?

  fun sentryStainedValue(eventName: String): Int

  fun eventId(): Long

  fun user(): PriorityUser?
}
