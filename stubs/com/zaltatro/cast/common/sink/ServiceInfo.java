// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): a service (a peer) known to the SDK.
package com.zaltatro.cast.common.sink;

public class ServiceInfo {
    public String ip;
    public String name;

    @Override
    public String toString() {
        return "ServiceInfo{ip=" + ip + ", name=" + name + "}";
    }
}
