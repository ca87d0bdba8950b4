package com.gallavik.utils;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All SDK logging goes through here under the tag "xlab". Debug lines print only while debug
 * output is on (backstage open_third_debug); forced debug lines and errors always print.
 */
public class LogUtils {
    private static final String TAG = "xlab";
    /**
     * Atomic so a setDebug call on one thread is seen at once by loggers on every other thread,
     * without locking.
     */
    private static final AtomicBoolean debug = new AtomicBoolean();

    public static void setDebug(boolean isDebug) {
        debug.set(isDebug);
    }

    public static void d(String msg) {
        d(false, msg);
    }

    public static void d(boolean force, String msg) {
        if (force || debug.get()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    // Errors always print; force is kept for callers that mark the line as important.
    public static void e(boolean force, String msg) {
        Log.e(TAG, msg);
    }
}
