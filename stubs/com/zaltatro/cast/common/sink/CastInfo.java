// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): one cast event of a client.
package com.zaltatro.cast.common.sink;

public class CastInfo {
    /** 100 start, 101 cast, 102 stop, 103 size changed. */
    public int infoType;
    /** 1 url, 2 mirror. */
    public int castType;
    public int mimeType;
    public int protocol;
    public String clientID;
    public String url;
    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public String mediaAlbumUrl;
    public ClientInfo clientInfo;
    public StopInfo stopInfo = new StopInfo();
    public SizeInfo sizeInfo = new SizeInfo();

    public static class StopInfo {
        /** 1 finished, 2 timeout, 3 error, other unknown. */
        public int stopReason;
    }

    public static class SizeInfo {
        public int width;
        public int height;
    }

    @Override
    public String toString() {
        return "CastInfo{infoType=" + infoType + ", castType=" + castType + ", mimeType=" + mimeType
                + ", clientID=" + clientID + ", url=" + url + "}";
    }
}
