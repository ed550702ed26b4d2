/*
 * Abstract HTTP cache control: clearing the whole cache or chosen hosts reports its outcome
 * through FinishCallback as a success flag and message, and options are string key-value pairs.
 */
package com.melveren.org.chromium.net;

import java.util.List;

public abstract class HttpCacheController {
    public interface FinishCallback {
        void onFinish(boolean success, String message);
    }

    public abstract void clearCache(FinishCallback callback);

    public abstract void clearCacheForHosts(List<String> hosts, FinishCallback callback);

    public abstract void setCacheOption(String key, String value);

    public abstract void start();

    public abstract void stop();
}
