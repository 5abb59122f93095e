/*
 * Forwards messages to android.util.Log at debug or error level under the tag AdstirMediation. The
 * exception form logs the message together with the stack trace.
 */
package com.jalreza.common;

/**
 * Writes the adapters' messages to android.util.Log under one tag.
 */
public class Log {

    private static final String TAG = "AdstirMediation";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(Exception e) {
        android.util.Log.e(TAG, e.getMessage(), e);
    }
}
