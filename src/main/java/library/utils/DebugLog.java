package library.utils;

import android.util.Log;

/** Debug log that accepts a null message. */
public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
