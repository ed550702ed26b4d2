/*
 * Stores an event's common params once and rebuilds them later from an id, using a manager held in
 * extractManagerInstance and a plugin registered with the instance. createCommonParams issues an
 * id and posts the save to the handler's looper, so the id is returned before the params are
 * stored. Before an event is written to the database, the plugin clears its common params. Before
 * packing, the plugin fills them back when the event carries KEY_CP_IDS, and reports failures to
 * the monitor. After sender packs, the current session's history data is cleared once per object.
 */
package com.bytedance.applog.extract;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.applog.IAppLogInstance;
import com.bytedance.applog.log.AbsSingleton;
import com.bytedance.applog.log.LoggerImpl;
import com.bytedance.applog.params.extract.ParamsExtractManager;
import com.bytedance.applog.plugin.EventProcessPlugin;
import com.bytedance.applog.store.EventV3;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsExtractImpl implements ParamsExtractApi {
    private final Handler handler;
    private final IAppLogInstance instance;
    private final String seedCpId;

    /**
     * Counter for the suffix of each cpId. It starts at 0 and is atomic, so concurrent callers
     * never get the same number.
     */
    private final AtomicInteger incrementId = new AtomicInteger(0);
    /**
     * Set only after a clear has actually run, so it stays false while the session id is empty and
     * the clear is retried after later packs.
     */
    private boolean isClearedHistorySessionData = false;

    private final AbsSingleton<ParamsExtractManager> extractManagerInstance = new AbsSingleton<ParamsExtractManager>() {
        @Override
        public ParamsExtractManager create(Object... params) {
            return new ParamsExtractManager(instance.getContext(), 128, null);
        }
    };

    public ParamsExtractImpl(IAppLogInstance instance, Looper looper, String seedCpId) {
        this.handler = new Handler(looper);
        this.instance = instance;
        this.seedCpId = seedCpId;
        // The plugin is registered here, so its hooks apply to events as soon as this object
        // exists.
        instance.getPluginManager().registerPlugin(new ParamsExtractPlugin());
    }

    @Override
    public void appendCommonParamsId(JSONObject event4Pack, String cpId) throws JSONException {
        if (event4Pack == null) return;

        extractManagerInstance.get().appendCommonParamsId(event4Pack,cpId);
    }

    private void clearCommonParams(JSONObject event4Store) {
        if (event4Store == null) return;

        extractManagerInstance.get().clearCommonParams(event4Store);
    }

    private boolean fillCommonParams(JSONObject event4Pack) {
        // A null event counts as success, so no fill-failure error is reported for it.
        if (event4Pack == null) return true;

        return extractManagerInstance.get().fillCommonParams(event4Pack);
    }

    /**
     * Clear history data of the current session.
     * It only executes once in an app run.
     */
    private void clearHistorySessionData() {
        // Guards the clear so it runs at most once, even though every processAfterSenderPacks call
        // reaches this method.
        if (isClearedHistorySessionData) return;
        String sessionId = instance.getSessionId();
        if (TextUtils.isEmpty(sessionId)) return;

        extractManagerInstance.get().clearHistorySessionData(sessionId);
        isClearedHistorySessionData = true;
    }

    @Override
    public String createCommonParams(JSONObject commonParams) {
        if (!instance.isEventParamsExtractEnabled()) {
            return null;
        }
        String sessionId = instance.getSessionId();
        if(TextUtils.isEmpty(sessionId)) {
            return null;
        }
        // With seedCpId "s", successive calls return "s_0", "s_1" and so on. Calls rejected by the
        // checks above consume no number.
        String cpId = seedCpId + "_" + incrementId.getAndIncrement();
        // sessionId is captured when this method is called, so the params are saved under that
        // session even if the session changes before the handler runs.
        handler.post(() ->
                extractManagerInstance.get().createCommonParams(sessionId, commonParams, cpId)
        );
        return cpId;
    }

    public class ParamsExtractPlugin extends EventProcessPlugin {

        private ParamsExtractPlugin() {
        }

        @Override
        public String getName() {
            return "ParamsExtractPlugin";
        }

        @Override
        public void processAfterSenderPacks() {
            clearHistorySessionData();
        }

        @Override
        public JSONObject processEventV3ParamsBeforePack(EventV3 event4Pack, JSONObject event4Store) {
            // Fills only when extraction is on and the stored event holds ids. The same object is
            // changed in place and returned.
            if (instance.isEventParamsExtractEnabled() && event4Store.has(KEY_CP_IDS)) {
                boolean success = fillCommonParams(event4Store);
                LoggerImpl.global().debug("ParamsExtract fillCommonParams event:"+event4Pack+" success: "+success);
                if (!success) {
                    instance.getMonitorHelper().sendError(
                            "params_extract_fill_failed", new Throwable(event4Pack.getEventName()));
                }
            }
            return event4Store;
        }

        @Override
        public JSONObject processEventV3ParamsBeforeInsertDB(EventV3 event4Pack, JSONObject event4Store) {
            // Both the per-event flag and the instance flag must be set. Exceptions are reported,
            // not rethrown, so the event is still stored, possibly with its params uncleared.
            if (event4Pack.paramsExtractEnabled && instance.isEventParamsExtractEnabled() && event4Store != null) {
                try {
                    clearCommonParams(event4Store);
                    LoggerImpl.global().debug("ParamsExtract clearCommonParams(JSONObject) event:"+event4Pack);
                } catch (Throwable throwable) {
                    instance.getMonitorHelper().sendError("params_extract_clear_exception", throwable);
                }
            }
            return event4Store;
        }


        @Override
        public String processEventV3ParamsBeforeInsertDB(EventV3 event4Pack, String event4StoreString) {
            if (event4Pack.paramsExtractEnabled && instance.isEventParamsExtractEnabled()) {
                try {
                    // If parsing or clearing throws, event4StoreString is never reassigned, so the
                    // original string is returned unchanged.
                    JSONObject event4Store = new JSONObject(event4StoreString);
                    clearCommonParams(event4Store);
                    event4StoreString = event4Store.toString();
                    LoggerImpl.global().debug("ParamsExtract clearCommonParams(String) event:"+event4Pack);
                } catch (Throwable throwable) {
                    instance.getMonitorHelper().sendError("params_extract_clear_exception", throwable);
                }
            }
            return event4StoreString;
        }
    }
}
