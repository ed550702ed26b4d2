// Stand-in for the live player's error type (outside engine that can't be had): what went wrong,
// as the MediaPlayer underneath reported it.
package com.ss.videoarch.liveplayer.log;

public class LiveError {
    public final int code;
    public final String info;

    public LiveError(int code, String info) {
        this.code = code;
        this.info = info;
    }

    @Override
    public String toString() {
        return "LiveError{code=" + code + ", info=" + info + "}";
    }
}
