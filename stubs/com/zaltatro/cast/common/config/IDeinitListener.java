// Stand-in for the cast sink SDK (com.zaltatro.cast.common): the deinit result listener.
package com.zaltatro.cast.common.config;

public interface IDeinitListener {
    void onSuccess();
}
