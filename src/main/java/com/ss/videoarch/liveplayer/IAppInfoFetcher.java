/*
 * Lets the host app supply app info, effect model data for an effect type and path, and render
 * view size.
 */
package com.ss.videoarch.liveplayer;

import android.util.Size;

import java.util.HashMap;

public interface IAppInfoFetcher {
    HashMap<String, Object> getAppInfo();

    HashMap<String, Object> getEffectModel(VeLivePlayerDef.VeLivePlayerEffectType effectType, String effectModelPath);

    Size getRenderViewSize();
}
