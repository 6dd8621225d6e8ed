/*
 * Logs the arguments at debug level, joined like "[a, b, c]".
 */
package com.wh.authsdk;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    public static void log(String tag, Object... args) {
        Log.d(tag, Arrays.toString(args));
    }
}
