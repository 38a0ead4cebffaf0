package com.gartefen.util;

import android.util.Log;

/**
 * Log wrapper that accepts a null message, as Volley errors often have none.
 */
public class RSLog {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable error) {
        Log.d(tag, String.valueOf(message), error);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
