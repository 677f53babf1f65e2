package library.utils;

import java.util.Locale;

/** Driver rating text, one decimal (e.g. "4.5"). */
public class RatingFormatter {
    public static String format(float rating) {
        return String.format(Locale.US, "%.1f", rating);
    }
}
