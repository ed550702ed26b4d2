// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): server and client lifecycle.
package com.zaltatro.cast.common.sink;

public interface IServerListener {
    void onStart(int serviceId, ServerInfo serverInfo);

    void onStop(int serviceId);

    void onError(int serviceId, int code, String msg);

    void onConnect(int serviceId, ClientInfo clientInfo);

    void onDisconnect(int serviceId, ClientInfo clientInfo);
}
