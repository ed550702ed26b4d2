// Stand-in for the cast sink SDK (com.zaltatro.cast.common): the init result listener.
package com.zaltatro.cast.common.config;

public interface IInitListener {
    void onSuccess();

    void onError(int code, String msg);

    default void onFail(int code, String msg, Exception e) {}
}
