/*
 * Turns objects into JSON text by reflectively calling toJson on a lazily created JsonConverter,
 * and falls back to String.valueOf when that yields nothing. The converter instance and a failure
 * flag are kept in static fields and shared by every call. If creating the converter fails once,
 * the flag makes every later toJson return null with no retry.
 */
package com.ss.ttvideoengine.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

import converter.JsonConverter;

public final class Utils {
    private static Object sGson;
    private static boolean sGsonNotFound;

    private Utils() {
    }

    public static String toJson(Object o) {
        if (o == null) {
            return null;
        } else if (sGsonNotFound) {
            return null;
        } else {
            String result = null;
            if (sGson == null) {
                try {
                    // Touching a static field forces the converter class to initialize first
                    String tag = JsonConverter.TAG;
                    sGson = JsonConverter.class.newInstance();
                    sGsonNotFound = false;
                } catch (Throwable e) {
                    sGsonNotFound = true;
                }

            }

            if (sGson != null) {
                try {
                    // The method is looked up again on each call; getDeclaredMethod finds only a
                    // toJson(Object) declared on the converter class itself.
                    Method method = sGson.getClass().getDeclaredMethod("toJson", Object.class);
                    Object json = method.invoke(sGson, o);
                    // A null or non-String return, or any thrown error, leaves result null.
                    if (json instanceof String) {
                        result = String.valueOf(json);
                    }
                } catch (Throwable e) {

                }
            }

            return result;
        }
    }

    public static String toString(Object o) {
        String json = toJson(o);
        // Empty JSON falls back too; for a null input toJson gives null, so this returns "null".
        return !TextUtils.isEmpty(json) ? json : String.valueOf(o);
    }
}
