package com.bytedance.applog.priority

/**
 * equals and hashCode still include the callback and meta factory, so equal configs need equal
 * instances of those.
 */
data class PriorityConfig(
  val appId: String,
  val defaultReportUrl: String,
  val logEnabled: Boolean,
  val eventUidEnabled: Boolean,
  val encryptable: Boolean,
  val priorityCallback: PriorityCallback,
  val eventMetaFactory: PriorityEventMetaFactory) {

  // Callback and meta factory are left out of the text form
  override fun toString(): String {
    return "PriorityConfig(appId='$appId', defaultReportUrl='$defaultReportUrl', logEnabled=$logEnabled, eventUidEnabled=$eventUidEnabled, encryptable=$encryptable)"
  }
}
