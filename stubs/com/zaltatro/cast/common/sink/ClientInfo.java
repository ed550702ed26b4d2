// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): a connected sender.
package com.zaltatro.cast.common.sink;

public class ClientInfo {
    public String ip;
    public String name;

    @Override
    public String toString() {
        return "ClientInfo{ip=" + ip + ", name=" + name + "}";
    }
}
