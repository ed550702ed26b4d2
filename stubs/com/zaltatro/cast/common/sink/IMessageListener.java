// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): messages from a sender.
package com.zaltatro.cast.common.sink;

public interface IMessageListener {
    void onMessage(ServiceInfo serviceInfo, String message);

    String onMessageSync(String messageRequest);
}
