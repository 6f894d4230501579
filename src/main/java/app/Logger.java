package app;

import android.util.Log;

/**
 * The library's debug log.
 */
public class Logger {

    private static final String TAG = "app";

    /**
     * Writes at debug level under the tag "app"; filter logcat by that tag to see these lines.
     */
    public static void log(String message) {
        Log.d(TAG, message);
    }
}
