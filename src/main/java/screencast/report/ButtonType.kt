package screencast.report

/**
 * The value string, not the constant name, is what gets reported as button_type.
 */
enum class ButtonType(val value: String) {
    AllowOnce("allow_once"),//仅允许这一次
    AlwaysAllow("always_allow"),//始终允许
    Reject("reject"),//拒绝
    Agree("agree"),//同意
    Cancel("cancel"),//取消
}
