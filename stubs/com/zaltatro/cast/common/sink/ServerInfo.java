// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): a started sink server.
package com.zaltatro.cast.common.sink;

public class ServerInfo {
    public final int serviceId;
    public final String name;

    public ServerInfo(int serviceId, String name) {
        this.serviceId = serviceId;
        this.name = name;
    }

    @Override
    public String toString() {
        return "ServerInfo{serviceId=" + serviceId + ", name=" + name + "}";
    }
}
