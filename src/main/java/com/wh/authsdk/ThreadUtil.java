/*
 * Queues a task on the given handler's looper, either now or after a delay in milliseconds.
 */
package com.wh.authsdk;

import android.os.Handler;

public class ThreadUtil {

    public static void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
