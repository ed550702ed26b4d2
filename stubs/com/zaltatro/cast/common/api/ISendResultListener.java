// Stand-in for the cast sink SDK (com.zaltatro.cast.common): the result of a message sent to a sender.
package com.zaltatro.cast.common.api;

public interface ISendResultListener {
    void onSuccess();

    void onFailure(int code, String msg);

    default void onReceive(String result) {}
}
