/*
 * Turns screencast UI and playback events into analytics reports. Each public method builds a
 * fresh JSONObject from its arguments and makes one call to DeviceRegistry.eventSender.report with
 * a fixed event name. Enum arguments are sent as their value strings, and booleans as 1 or 0.
 * Nullable optional arguments drop their key instead of sending a default. The shown report
 * methods keep no state between calls, so they can be called in any order.
 */
package screencast.report

import util.SingletonHolder
import app.device.DeviceRegistry
import org.json.JSONObject

/***
 * 上报
 */
class ScreencastReporter {

    /**
     * The companion provides the shared instance through SingletonHolder; create ignores its
     * argument and builds a reporter with no setup.
     */
    companion object : SingletonHolder<Any, ScreencastReporter>() {
        override fun create(param: Any): ScreencastReporter {
            return ScreencastReporter()
        }
    }

    private var source: String? = null

    /**
     * Replaces the stored source, and null is accepted.
     */
    fun setSource(source: String?) {
        this.source = source
    }

    /***
     * 用户调整投屏进度
     * @param controlBy：操作人
     * @param forward: 前进or后退
     */
    fun adjustProgress(
        controlBy: ControlBy,
        forward: Boolean,
    ) {
        // The boolean becomes a direction string, so true sends "forward" and false sends
        // "backward".
        val args = JSONObject()
        if (forward){
            args.putOpt("direction", "forward")
        }else{
            args.putOpt("direction", "backward")
        }
        args.putOpt("control_by", controlBy.value)

        DeviceRegistry.eventSender.report("adjust_screencast_progress", args)
    }

    /***
     * 切换投屏比例
     * @param statusBefore: 切换前的比例
     * @param statusAfter: 切换后的比例
     */
    fun changeRatio(
        statusBefore: String,
        statusAfter: String,
    ) {
        // Both ratio strings are passed through unchecked, so callers decide their format, and an
        // identical before and after is still reported.
        val args = JSONObject()
        args.putOpt("status_after", statusAfter)
        args.putOpt("status_before", statusBefore)

        DeviceRegistry.eventSender.report("change_screencast_ratio", args)
    }

    /***
     * 切换投屏清晰度
     * @param statusBefore: 切换前的清晰度
     * @param statusAfter: 切换后的清晰度
     */
    fun changeResolution(
        statusBefore: String,
        statusAfter: String,
    ) {
        // This uses the same field layout as changeRatio, but under its own event name.
        val args = JSONObject()
        args.putOpt("status_after", statusAfter)
        args.putOpt("status_before", statusBefore)

        DeviceRegistry.eventSender.report("change_screencast_resolution", args)
    }

    /***
     * 切换投屏设备音量
     * @param isMute: 是否为静音
     */
    fun changeVolume(
        isMute: Boolean,
    ) {
        // Only the new state is known, so the old one is taken as its opposite: isMute true sends
        // after "mute" and before "unmute".
        val args = JSONObject()
        if (isMute){
            args.putOpt("status_after", "mute")
            args.putOpt("status_before", "unmute")
        }else{
            args.putOpt("status_after", "unmute")
            args.putOpt("status_before", "mute")
        }
        DeviceRegistry.eventSender.report("change_screencast_volume", args)
    }

    /***
     * 用户点击结束投屏弹窗上的按钮
     * @param buttonType: 按钮类型
     */
    fun clickEndPopup(
        buttonType: ButtonType,
    ) {
        // Only the button's value string is sent, with no record of which screen showed the popup.
        val args = JSONObject()
        args.putOpt("button_type", buttonType.value)
        DeviceRegistry.eventSender.report("click_end_screencast_popup", args)
    }

    /***
     * 用户点击退出APP弹窗上的按钮
     * @param isScreencasted: 是否为投屏
     * @param buttonType: 按钮类型
     */
    fun clickExitAppPopup(
        isScreencasted:Boolean,
        buttonType: ButtonType,
    ) {
        // is_screencasted is sent as the integer 1 or 0 rather than a JSON boolean.
        val args = JSONObject()
        if (isScreencasted){
            args.putOpt("is_screencasted", 1)
        }else{
            args.putOpt("is_screencasted", 0)
        }
        args.putOpt("button_type", buttonType.value)
        DeviceRegistry.eventSender.report("click_exit_app_popup", args)
    }

    /***
     * 发送用户反馈
     * @param enterPage: 进入APP的页面
     * @param feedbackType: 反馈内容
     */
    fun sendCustomerFeedback(
        enterPage: EnterPage,
        feedbackType: FeedbackType,
    ) {
        // is_screencasting is derived from the entry page alone, with CastPage giving 1 and
        // HomePage giving 0.
        val args = JSONObject()
        args.putOpt("enter_from", enterPage.value)
        when(enterPage){
            EnterPage.HomePage->args.putOpt("is_screencasting", 0)
            EnterPage.CastPage->args.putOpt("is_screencasting", 1)
        }
        args.putOpt("feedback_type", feedbackType.value)
        DeviceRegistry.eventSender.report("send_customer_feedback", args)
    }

    /***
     * 继续投屏
     * @param controlBy:操作人
     */
    fun reportPlay(
        controlBy:ControlBy
    ) {
        // Resuming is reported as "continue_screencast", the counterpart of reportPause.
        val args = JSONObject()
        args.putOpt("control_by", controlBy.value)
        DeviceRegistry.eventSender.report("continue_screencast", args)
    }

    /***
     * 收到投屏请求时上报
     * @param isAllowedDevice: 是否为白名单设备
     * @param isScreenCasting: 是否为正在投屏
     * @param isPico: 是否为pico设备
     * @param picoSn: pico设备sn
     * @param picoProductType: pico设备型号
     * @param picoOsVersion: pico操作系统版本
     * @param screenCastType: 被投屏类型
     */
    fun receiveScreencastRequest(
        isAllowedDevice: Boolean? = null,
        isScreenCasting: Boolean,
        isPico: Boolean? = null,
        picoSn: String? = null,
        picoProductType: String? = null,
        picoOsVersion: String? = null,
        screenCastType: ScreenCastType
    ) {
        val args = JSONObject()

        // The braceless outer if means null skips the key entirely, while false still sends 0;
        // true sends 1.
        if (isAllowedDevice!=null)
            if (isAllowedDevice){
                args.putOpt("is_allowed_device", 1)
            }else{
                args.putOpt("is_allowed_device", 0)
            }

        // isScreenCasting is not nullable, so this field is always present.
        if (isScreenCasting){
            args.putOpt("is_screencasting", 1)
        }else{
            args.putOpt("is_screencasting", 0)
        }

        if (isPico!=null)
            if (isPico){
                args.putOpt("is_pico_device", 1)
            }else{
                args.putOpt("is_pico_device", 0)
            }

        // JSONObject.putOpt does nothing for a null value, so both a null and an empty pico string
        // leave the key out of the report.
        args.putOpt("pico_sn", if (picoSn!=null&&picoSn.isNotEmpty()) picoSn else null)
        args.putOpt("pico_product_type", if (picoProductType!=null&&picoProductType.isNotEmpty()) picoProductType else null)
        args.putOpt("pico_os_version", if (picoOsVersion!=null&&picoOsVersion.isNotEmpty()) picoOsVersion else null)
        // The protocol is required here, unlike the start and end reports where a null type drops
        // the key.
        args.putOpt("screencast_type", screenCastType.value)

        DeviceRegistry.eventSender.report("receive_screencast_request", args)
    }

    /***
     * 暂停投屏
     * @param controlBy:操作人
     */
    fun reportPause(
        controlBy:ControlBy
    ) {
        // This mirrors reportPlay and differs only in the event name.
        val args = JSONObject()
        args.putOpt("control_by", controlBy.value)
        DeviceRegistry.eventSender.report("pause_screencast", args)
    }

    /***
     * 显示结束投屏弹窗
     */
    fun showEndScreencastPopup() {
        // An empty JSONObject is still passed, so the event carries no fields.
        val args = JSONObject()
        DeviceRegistry.eventSender.report("show_end_screencast_popup", args)
    }

    /***
     * 结束接收投屏
     * @param isAllowedDevice:是否为白名单设备
     * @param isPico:是否为Pico设备
     * @param picoSn: pico设备sn
     * @param picoProductType:pico设备型号
     * @param picoOsVersion:pico操作系统版本
     * @param duration:时长
     * @param endType:结束方式
     * @param screenCastType:被投屏类型
     * @param playType:播放的内容的类型
     * @param videoLength:视频的总时长
     */
    fun endReceiveScreen(
        isAllowedDevice: Boolean? = null,
        isPico: Boolean? = null,
        picoSn: String? = null,
        picoProductType: String? = null,
        picoOsVersion: String? = null,
        duration: Int,
        endType:EndType,
        screenCastType: ScreenCastType?,
        playType: PlayType,
        videoLength: Int? = null
    ) {
        // The device and pico fields follow the same omit-on-null rules as
        // receiveScreencastRequest.
        val args = JSONObject()

        if (isAllowedDevice!=null)
        if (isAllowedDevice){
            args.putOpt("is_allowed_device", 1)
        }else{
            args.putOpt("is_allowed_device", 0)
        }

        if (isPico!=null)
        if (isPico){
            args.putOpt("is_pico_device", 1)
        }else{
            args.putOpt("is_pico_device", 0)
        }

        args.putOpt("pico_sn", if (picoSn!=null&&picoSn.isNotEmpty()) picoSn else null)
        args.putOpt("pico_product_type", if (picoProductType!=null&&picoProductType.isNotEmpty()) picoProductType else null)
        args.putOpt("pico_os_version", if (picoOsVersion!=null&&picoOsVersion.isNotEmpty()) picoOsVersion else null)
        // duration is always sent as given; its unit is not fixed here and is whatever the caller
        // measured.
        args.putOpt("duration", duration)
        args.putOpt("end_type", endType.value)
        // A null protocol omits screencast_type instead of sending a placeholder.
        if (screenCastType!=null) args.putOpt("screencast_type", screenCastType.value)
        args.putOpt("play_type", playType.value)
        // video_length appears only when known; for example, a Mirror session called without it
        // sends no such key.
        if (videoLength!=null) args.putOpt("video_length", videoLength)

        DeviceRegistry.eventSender.report("end_receive_screen", args)
    }

    /***
     * 显示意见反馈页面
     * @param enterPage: 进入APP的页面
     */
    fun showCustomerFeedbackPage(
        enterPage: EnterPage,
    ) {
        // is_screencasting is derived from the entry page by the same mapping as
        // sendCustomerFeedback.
        val args = JSONObject()
        args.putOpt("enter_from", enterPage.value)
        when(enterPage){
            EnterPage.HomePage->args.putOpt("is_screencasting", 0)
            EnterPage.CastPage->args.putOpt("is_screencasting", 1)
        }
        DeviceRegistry.eventSender.report("show_customer_feedback_page", args)
    }

    /***
     * 用户反馈发送成功
     * @param enterPage: 进入APP的页面
     * @param feedbackType: 反馈内容
     */
    fun sendCustomerFeedbackSuccess(
        enterPage: EnterPage,
        feedbackType: FeedbackType,
    ) {
        // This sends the same fields as sendCustomerFeedback, so the attempt and success events
        // can be paired.
        val args = JSONObject()
        args.putOpt("enter_from", enterPage.value)
        when(enterPage){
            EnterPage.HomePage->args.putOpt("is_screencasting", 0)
            EnterPage.CastPage->args.putOpt("is_screencasting", 1)
        }
        args.putOpt("feedback_type", feedbackType.value)
        DeviceRegistry.eventSender.report("send_customer_feedback_success", args)
    }

    /***
     * 显示退出APP弹窗
     * @param isScreencasted: 是否为投屏
     */
    fun showExitAppPopup(
        isScreencasted:Boolean
    ) {
        // This uses the same 1/0 encoding as clickExitAppPopup, so the show and click events line
        // up.
        val args = JSONObject()
        if (isScreencasted){
            args.putOpt("is_screencasted", 1)
        }else{
            args.putOpt("is_screencasted", 0)
        }
        DeviceRegistry.eventSender.report("show_exit_app_popup", args)
    }

    /***
     * 显示首页的事件
     * @param deviceName: 设备名称
     * @param status:  网络状态
     */
    fun showHomepage(
        deviceName: String,
        status: NetworkStatus
    ) {
        // deviceName is sent verbatim, so an empty name is reported as an empty string rather than
        // dropped.
        val args = JSONObject()
        args.putOpt("tv_device_name", deviceName)
        args.putOpt("network_status", status.value)
        DeviceRegistry.eventSender.report("show_homepage", args)
    }

    /***
     * 开始接收投屏
     * @param isAllowedDevice:是否为白名单设备
     * @param isPico:是否为Pico设备
     * @param picoSn: pico设备sn
     * @param picoProductType:pico设备型号
     * @param picoOsVersion:pico操作系统版本
     * @param screenCastType:被投屏类型
     * @param playType:播放的内容的类型
     * @param videoLength:视频的总时长
     */
    fun startReceiveScreen(
        isAllowedDevice: Boolean? = null,
        isPico: Boolean? = null,
        picoSn: String? = null,
        picoProductType: String? = null,
        picoOsVersion: String? = null,
        screenCastType: ScreenCastType?,
        playType: PlayType,
        videoLength: Int? = null
    ) {
        // This takes the same arguments as endReceiveScreen except duration and endType, which
        // only exist once a session ends.
        val args = JSONObject()

        if (isAllowedDevice!=null)
            if (isAllowedDevice){
                args.putOpt("is_allowed_device", 1)
            }else{
                args.putOpt("is_allowed_device", 0)
            }

        if (isPico!=null)
            if (isPico){
                args.putOpt("is_pico_device", 1)
            }else{
                args.putOpt("is_pico_device", 0)
            }

        args.putOpt("pico_sn", if (picoSn!=null&&picoSn.isNotEmpty()) picoSn else null)
        args.putOpt("pico_product_type", if (picoProductType!=null&&picoProductType.isNotEmpty()) picoProductType else null)
        args.putOpt("pico_os_version", if (picoOsVersion!=null&&picoOsVersion.isNotEmpty()) picoOsVersion else null)
        // A null protocol omits screencast_type here too.
        if (screenCastType!=null) args.putOpt("screencast_type", screenCastType.value)
        args.putOpt("play_type", playType.value)
        // videoLength is optional, as in endReceiveScreen, and is dropped when null.
        if (videoLength!=null) args.putOpt("video_length", videoLength)

        DeviceRegistry.eventSender.report("start_receive_screen", args)
    }
}
