/*
 * Static helpers for the Places client: choosing between two strings, mapping web service status
 * strings to status codes, joining names, starting a HandlerThread and building a PlacesWebClient.
 */
package com.google.android.libraries.places.internal;

import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.Collection;

public class PlacesUtils
    implements javax.inject.Provider {

    /**
     * Falls back to first when second is null or empty: preferSecond("a", "") returns "a", and
     * preferSecond("a", "b") returns "b".
     */
    public static String preferSecond(String first, String second) {
        if (TextUtils.isEmpty(second)) {
            return first;
        }

        return second;
    }

    // Maps a web service status string to a status code.
    public static int statusCode(String statusString) {
        // Null gets the same code as an unrecognized string.
        if (statusString == null) {
            return 13;
        }

        switch (statusString) {
            // ZERO_RESULTS gets the same code as OK, so an empty answer is not treated as a
            // failure.
            case "OK":
            case "ZERO_RESULTS":
                return 0;
            case "OVER_QUERY_LIMIT":
                return 9010;
            case "REQUEST_DENIED":
                return 9011;
            case "INVALID_REQUEST":
                return 9012;
            case "NOT_FOUND":
                return 9013;
            case "UNKNOWN_ERROR":
            default:
                return 13;
        }
    }

    public static String joinNames(Collection<? extends CharSequence> names) {
        // A null or empty collection gives null, not an empty string; ["a", "b"] gives "a, b".
        if (names == null || names.isEmpty()) {
            return null;
        }

        return TextUtils.join(", ", names);
    }

    public static HandlerThread startHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);

        // The thread is started before it is returned, so its Looper can be used at once; the
        // caller must quit it.
        thread.start();

        return thread;
    }

    public static PlacesWebClient newWebClient(CredentialsHelper client, RequestConverter requestConverter, ResponseConverter responseConverter, JsonRequestClient responseHandler) {
        return new PlacesWebClient(client, requestConverter, responseConverter, responseHandler);
    }

    @Override
    public Object get() {
        throw new NoSuchMethodError();
    }
}
