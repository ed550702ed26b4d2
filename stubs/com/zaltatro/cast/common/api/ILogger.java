// Stand-in for the cast sink SDK (com.zaltatro.cast.common): the log sink the app hands to the SDK.
package com.zaltatro.cast.common.api;

public interface ILogger {
    void onDebug(String tag, String msg);

    void onInfo(String tag, String msg);

    void onWarn(String tag, String msg);

    void onVerbose(String tag, String msg);

    void onError(String tag, String msg);

    void onError(String tag, String msg, Throwable e);
}
