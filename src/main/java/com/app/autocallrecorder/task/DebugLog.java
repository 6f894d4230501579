/*
 * Writes debug lines through Log.d, gated by a static flag that starts true.
 */
package com.app.autocallrecorder.task;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = true;

    public static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
