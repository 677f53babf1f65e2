package library.utils;

import android.util.Log;

/** Debug log that accepts a null message. */
public class Log2 {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
