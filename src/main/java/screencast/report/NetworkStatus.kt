/*
 * Network link states whose strings fill the homepage network_status field.
 */
package screencast.report

enum class NetworkStatus(val value: String) {
    UNCONNECTED("unconnected"),//未连接
    WIFI("wifi"),//WIFI
    WIRE_LINK("wire_link"), //有线链路
}
