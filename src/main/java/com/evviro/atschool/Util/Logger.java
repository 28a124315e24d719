package com.evviro.atschool.Util;

import android.util.Log;

/**
 * App log: v logs a caught exception as an error, i logs an informational line.
 */
public class Logger {

    public static void v(String tag, Exception ex) {
        Log.e(tag, String.valueOf(ex), ex);
    }

    public static void i(String tag, String text) {
        Log.i(tag, String.valueOf(text));
    }
}
