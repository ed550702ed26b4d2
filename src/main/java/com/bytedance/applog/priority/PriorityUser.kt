package com.bytedance.applog.priority

/**
 * Through the native accessors, a missing user reads the same as a user whose fields are all zero.
 */
data class PriorityUser(
  val uuid: String?,
  val userId: Long,          //用户 ID
  val userIsLogin: Int,      //是否登录
  val userIsAuth: Int,       //是否认证
  val userType: Int,         //用户类型
  val uid: Long,
)
