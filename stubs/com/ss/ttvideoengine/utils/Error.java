// Stand-in for the TT video engine's error type (outside engine that can't be had): the engine's
// error code, as app.player.CastPlayer reads it.
package com.ss.ttvideoengine.utils;

public class Error {
    public int code;
    public String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", description=" + description + "}";
    }
}
