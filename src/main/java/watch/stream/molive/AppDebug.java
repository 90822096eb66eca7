/*
 * Error and info lines go to the Android log under one tag.
 */
package watch.stream.molive;

import android.util.Log;

/**
 * The app's log. Messages may be null (most callers pass an exception's message).
 */
public class AppDebug {
    private static final String TAG = "Molive";

    public static void logError(String msg) {
        // String.valueOf turns a null message into the text null, which Log would not accept.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
