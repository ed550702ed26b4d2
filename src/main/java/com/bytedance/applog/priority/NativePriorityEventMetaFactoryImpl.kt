/*
 * Forwards every PriorityEventMetaFactory call unchanged to the wrapped metaInjector, and adds
 * getters that each read one field of its current user, giving 0 or null when user() returns null.
 */
package com.bytedance.applog.priority

import androidx.annotation.Keep

@Keep
internal class NativePriorityEventMetaFactoryImpl(
  val metaInjector: PriorityEventMetaFactory
) : PriorityEventMetaFactory {
  override fun eventId(): Long {
    return metaInjector.eventId()
  }

  override fun eventIndex(): Long {
    return metaInjector.eventIndex()
  }

  override fun abSdkVersion(): String? {
    return metaInjector.abSdkVersion()
  }

  override fun sentryStainedValue(eventName: String): Int {
    return metaInjector.sentryStainedValue(eventName)
  }

  override fun nt(): Int {
    return metaInjector.nt()
  }

  override fun user(): PriorityUser? = metaInjector.user()

  /**
   * Each getter calls user() anew, so two getters may read different user objects if the
   * injector's answer changes between calls.
   */
  fun userUserIsLogin(): Int = metaInjector.user()?.userIsLogin ?: 0

  fun userUserIsAuth(): Int = metaInjector.user()?.userIsAuth ?: 0

  fun userUserId(): Long = metaInjector.user()?.userId ?: 0

  fun userUserType(): Int = metaInjector.user()?.userType ?: 0

  fun userUuid(): String? = metaInjector.user()?.uuid

  fun userUid(): Long = metaInjector.user()?.uid ?: 0
}
