// Stand-in for the cast sink SDK (com.zaltatro.cast.common): loading a client's mirror into a container.
package com.zaltatro.cast.common.api.multiple;

import android.content.Context;
import android.widget.FrameLayout;

public interface IMultipleLoader {
    void loadMirror(String clientId, Context context, FrameLayout container);
}
