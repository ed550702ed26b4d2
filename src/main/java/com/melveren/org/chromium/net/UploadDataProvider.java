/*
 * The source of an upload body: it reports its length and fills or rewinds buffers, with read and
 * rewind each given an UploadDataSink to report through, and close does nothing by default.
 */
package com.melveren.org.chromium.net;

import java.io.Closeable;
import java.nio.ByteBuffer;

public abstract class UploadDataProvider implements Closeable {
    @Override
    public void close() {
    }

    public abstract long getLength();

    public abstract void read(UploadDataSink sink, ByteBuffer buffer);

    public abstract void rewind(UploadDataSink sink);
}
