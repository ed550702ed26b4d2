/*
 * Three service events keyed by service id; the message event also adds a code and optional text.
 */
package app.tracker

sealed class ServiceEvent {
    class ServiceStartEvent(val serviceId:Int) :ServiceEvent()
    class ServiceStopEvent(val serviceId:Int) :ServiceEvent()
    class ServiceMessageEvent(val serviceId:Int,val what:Int,val extra:String?) :ServiceEvent()
}
