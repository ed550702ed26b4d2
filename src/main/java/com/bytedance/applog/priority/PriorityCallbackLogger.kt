/*
 * Adapts AbsLogger onto PriorityCallback: info prints at level 2 and err at level 4, both prefixed
 * "Priority-" plus tag; err appends the throwable.
 */
package com.bytedance.applog.priority

import com.bytedance.applog.log.AbsLogger

class PriorityCallbackLogger(val priorityCallback: PriorityCallback) : AbsLogger {
  override fun info(tag: String, message: () -> String) {
    priorityCallback.printLog(2, "Priority-$tag: ${message()}")
  }

  override fun err(
    tag: String,
    throwable: Throwable?,
    message: () -> String
  ) {
    priorityCallback.printLog(4, "Priority-$tag: ${message()}, throwable: $throwable")
  }
}
