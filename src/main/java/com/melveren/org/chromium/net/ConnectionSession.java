/*
 * A session contract: SessionBuilder collects attempt, timeout, buffer, host and port settings,
 * and build() yields a session that takes headers and is opened and closed. SessionListener
 * receives string events tagged with their session.
 */
package com.melveren.org.chromium.net;

import java.util.List;

public abstract class ConnectionSession {
    public abstract void addHeader(String name, String value);

    public abstract void close();

    public interface SessionListener {
        void onEvent(ConnectionSession session, String event);
    }

    public abstract static class SessionBuilder {
        public abstract ConnectionSession build();

        public abstract SessionBuilder setMaxAttempts(int maxAttempts);

        public abstract SessionBuilder setTimeoutSeconds(int timeoutSeconds);

        public abstract SessionBuilder setBufferSize(int bufferSize);

        public abstract SessionBuilder setHosts(List<String> hosts);

        public abstract SessionBuilder setPort(int port);
    }

    public abstract void open();
}
