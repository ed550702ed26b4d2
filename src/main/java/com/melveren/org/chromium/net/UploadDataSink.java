/*
 * Takes a provider's outcome: a read error, a read success with a final-chunk flag, or a rewind
 * success.
 */
package com.melveren.org.chromium.net;

public abstract class UploadDataSink {
    public abstract void onReadError(Exception exception);

    public abstract void onReadSucceeded(boolean finalChunk);

    public abstract void onRewindSucceeded();
}
