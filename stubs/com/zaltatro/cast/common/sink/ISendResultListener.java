// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): the sink-side result of a message sent to a service.
package com.zaltatro.cast.common.sink;

public interface ISendResultListener {
    void onError(String errorMsg, int errorCode, String errorMessage);

    void onReceive(String result);

    void onSuccess();
}
