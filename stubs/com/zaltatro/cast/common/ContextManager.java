// Stand-in for the cast sink SDK (com.zaltatro.cast.common): its cast contexts and their monitors.
package com.zaltatro.cast.common;

import java.util.HashMap;
import java.util.Map;

public final class ContextManager {
    private static final Map<String, Monitor> monitors = new HashMap<>();

    private ContextManager() {}

    /** Names one SDK instance; its monitor and config are tied to it. */
    public static class CastContext {
        public final String id;

        public CastContext(String id) {
            this.id = id;
        }
    }

    /** The monitor of the context; a null context gets the process-wide one. */
    public static synchronized Monitor getMonitor(CastContext context) {
        String id = context == null ? "global" : context.id;
        Monitor monitor = monitors.get(id);
        if (monitor == null) {
            monitor = new Monitor(id);
            monitors.put(id, monitor);
        }
        return monitor;
    }
}
