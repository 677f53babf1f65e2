/*
 * Holds string keys shared across screens: a log tag, the tags under which fragments are added and
 * later found again, and a length cap for promo code input.
 */
package library.utils;

/** Log tag, fragment tags and input limits shared by the screens. */
public class AppConstants {

    public static final String TAG = "app";
    public static final String TAG_LOGIN_FRAGMENT = "login_fragment";
    public static final String TAG_REGISTER_FRAGMENT = "register_fragment";
    public static final String FRAGMENT_REFERRAL_CODE = "referral_code_fragment";
    public static final String TAG_MAP_FRAGMENT = "map_fragment";
    public static final String TAG_TRIP_FRAGMENT = "trip_fragment";
    public static final String TAG_FEEDBACK_FRAGMENT = "feedback_fragment";
    /**
     * The bookings and map tags are the ones the bookings tests pass to findFragmentByTag, so
     * renaming one makes those lookups return null.
     */
    public static final String TAG_BOOKINGS_FRAGMENT = "bookings_fragment";
    public static final String TAG_NOTIFICATION_FRAGMENT = "notification_fragment";
    public static final String RIDE_REQUEST_TAG = "ride_request_fragment";
    public static final int PROMO_CODE_MAX_LENGTH = 20;
}
