/*
 * Typed getters and setters over a private SharedPreferences file named "userData", covering the
 * account, the server settings, payment and card choices, saved places and the state of the
 * current ride. Strings read as "" when absent, ints and booleans fall back to per-key defaults,
 * and each coordinate is stored as its raw bits in a long. Each setter applies its own edit, so a
 * run of setters is not written as one unit. clear and clearRequest remove keys in bulk: clear
 * keeps only the settings, and clearRequest wipes one ride.
 */
package library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user, the start-up settings and the ride state, kept in the "userData" preferences.
 */
public class UserSession {

    /**
     * The single preferences file that every accessor reads and writes; another UserSession built
     * on a Context of the same app reads the same values.
     */
    private final SharedPreferences prefs;

    public UserSession(Context context) {
        prefs = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    /**
     * A missing string key reads as the empty string rather than null, so callers test for "" to
     * detect an unset value.
     */
    private String str(String key) {
        return prefs.getString(key, "");
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after a setter already sees the new value.
     */
    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences has no double type, so each coordinate is kept as the long holding its
     * IEEE 754 bits, which restores the exact double when read back.
     */
    private LatLng latLng(String key) {
        // Only the latitude key decides presence: the point counts as unset, and null is returned,
        // when "<key>_lat" is absent.
        if (!prefs.contains(key + "_lat")) return null;
        return new LatLng(Double.longBitsToDouble(prefs.getLong(key + "_lat", 0)), Double.longBitsToDouble(prefs.getLong(key + "_lng", 0)));
    }

    private void put(String key, LatLng value) {
        // Setting null removes both halves, so the getter then returns null instead of a stale
        // point.
        if (value == null) prefs.edit().remove(key + "_lat").remove(key + "_lng").apply();
        else prefs.edit().putLong(key + "_lat", Double.doubleToLongBits(value.latitude))
                .putLong(key + "_lng", Double.doubleToLongBits(value.longitude)).apply();
    }

    /** Ends the session; the settings that ApiClient.parseSettings stored at start-up stay. */
    public void clear() {
        // The start-up settings record their own key names in the "settings_keys" set; when that
        // set is missing it is taken as empty, and every key is removed.
        Set<String> settings = prefs.getStringSet("settings_keys", new HashSet<String>());
        SharedPreferences.Editor editor = prefs.edit();
        // Each stored key that is neither the set itself nor listed in it is removed; for example,
        // with "whatsapp_enabled" in settings_keys, that flag survives while "user_id" and
        // "session_token" are removed.
        for (String key : prefs.getAll().keySet())
            if (!key.equals("settings_keys") && !settings.contains(key)) editor.remove(key);
        // All removals are queued on one editor and applied together.
        editor.apply();
    }

    // account
    public String getUserId() { return str("user_id"); }
    public void setUserId(String id) { put("user_id", id); }
    public String getSessionToken() { return str("session_token"); }
    public void setSessionToken(String token) { put("session_token", token); }
    public String getDeviceToken() { return str("device_token"); }
    public void setDeviceToken(String token) { put("device_token", token); }
    public String getEmail() { return str("email"); }
    public void setEmail(String email) { put("email", email); }
    public String getPassword() { return str("password"); }
    public String getPhone() { return str("phone"); }
    public String getLoginBy() { return str("login_by"); }
    public void setLoginBy(String loginBy) { put("login_by", loginBy); }
    /** 0 manual, 1 social (Facebook or Google). */
    public int getLoginType() { return "manual".equals(getLoginBy()) ? 0 : 1; }
    public void setSocialId(String id) { put("social_unique_id", id); }
    public String getReferralCode() { return str("referral_code"); }
    public void setReferralApplied(int applied) { put("referral_applied", applied); }
    public void setStartupFlag(boolean flag) { put("startup_flag", flag); }

    // settings (application/settings)
    public int getRegisterEnabled() { return prefs.getInt("register_enabled", 1); }
    /**
     * Until the server settings are stored, these getters fall back to defaults: registration and
     * social login on, referral not mandatory, and the numeric feature flags off.
     */
    public int getSocialLoginEnabled() { return prefs.getInt("social_login_enabled", 1); }
    public int getReferralMandatory() { return prefs.getInt("referral_mandatory", 0); }
    /**
     * Flags stored as ints become booleans by comparison with 1, so any other stored value, such
     * as 2, reads as false.
     */
    public boolean isEmergencyContactEnabled() { return prefs.getInt("emergency_contact_enabled", 0) == 1; }
    public int getFutureRequestMinutes() { return prefs.getInt("future_request_minutes", 0); }
    public boolean isWhatsappEnabled() { return prefs.getInt("whatsapp_enabled", 0) == 1; }
    public String getCancellationFee() { return str("cancellation_fee"); }
    public int getCancelReasonRequired() { return prefs.getInt("cancel_reason_required", 0); }
    public String getAppFlavor() { return str("app_flavor"); }
    public int getPickupMode() { return prefs.getInt("pickup_mode", 0); }
    public int getProfileMode() { return prefs.getInt("profile_mode", 0); }
    public boolean isNotificationDisabled() { return prefs.getBoolean("notification_disabled", false); }
    public boolean isVibrationDisabled() { return prefs.getBoolean("vibration_disabled", false); }

    // payment: 0 card, 1 cash, 2 carto, 3 machine
    public int getPaymentMode() { return prefs.getInt("payment_mode", 1); }
    /**
     * With no stored mode, the payment mode reads as 1.
     */
    public void setPaymentMode(int mode) { put("payment_mode", mode); }
    public void setDefaultPaymentMode(int mode) { put("default_payment_mode", mode); }
    public int getChangePaymentState() { return prefs.getInt("change_payment_state", 0); }
    public void setChangePaymentState(int state) { put("change_payment_state", state); }
    /**
     * -1 is what the getter returns when no default card is stored.
     */
    public int getDefaultCardId() { return prefs.getInt("default_card_id", -1); }
    public void setDefaultCardId(int id) { put("default_card_id", id); }
    public String getCardLastFour() { return str("card_last_four"); }
    public void setDefaultCardLastFour(String lastFour) { put("card_last_four", lastFour); }
    public String getCardType() { return str("card_type"); }
    public void setDefaultCardType(String type) { put("card_type", type); }
    public int getCardCount() { return prefs.getInt("card_count", 0); }
    public void setCardCount(int count) { put("card_count", count); }

    // vehicle of the user
    public void setCarBranch(String value) { put("car_branch", value); }
    public void setCarColor(String value) { put("car_color", value); }
    public void setCarModel(String value) { put("car_model", value); }
    public void setCarPlate(String value) { put("car_plate", value); }

    // places
    /** The pickup point of the ride. */
    public LatLng getLocation() { return latLng("location"); }
    /**
     * The pickup point and the other places are saved as coordinate pairs under "<name>_lat" and
     * "<name>_lng", for example "location_lat".
     */
    public void setLocation(LatLng latLng) { put("location", latLng); }
    public LatLng getCurrentLatLng() { return latLng("current"); }
    public void setCurrentLatLng(LatLng latLng) { put("current", latLng); }
    public LatLng getDestinationLatLng() { return latLng("destination"); }
    /**
     * Writes destination_lat and destination_lng, the same keys clearRequest deletes, so the
     * destination point reads as null once a ride is cleared.
     */
    public void setDestinationLatLng(LatLng latLng) { put("destination", latLng); }
    public String getDestinationAddress() { return str("destination_address"); }
    public void setDestinationAddress(String address) { put("destination_address", address); }
    public void setDestinationName(String name) { put("destination_name", name); }
    public String getDestinationLocation() { return str("destination_location"); }
    public String getSourceAddress() { return str("source_address"); }
    public void setSourceAddress(String address) { put("source_address", address); }
    public String getHomeAddress() { return str("home_address"); }
    public void setHomeAddress(String address) { put("home_address", address); }
    public LatLng getHomeLatLng() { return latLng("home"); }
    public void setHomeLatLng(LatLng latLng) { put("home", latLng); }
    public String getHomePlaceId() { return str("home_place_id"); }
    public void setHomePlaceId(String placeId) { put("home_place_id", placeId); }
    public String getWorkAddress() { return str("work_address"); }
    public void setWorkAddress(String address) { put("work_address", address); }
    public LatLng getWorkLatLng() { return latLng("work"); }
    public void setWorkLatLng(LatLng latLng) { put("work", latLng); }
    public String getWorkPlaceId() { return str("work_place_id"); }
    public void setWorkPlaceId(String placeId) { put("work_place_id", placeId); }
    public void setSelectedAddress(String address) { put("selected_address", address); }
    public void setSelectedPlaceName(String name) { put("selected_place_name", name); }

    // ride state
    public int getRequestId() { return prefs.getInt("request_id", -1); }
    /**
     * getRequestId returns -1 when no request id is stored, which is also its value right after
     * clearRequest.
     */
    public void setRequestId(int id) { put("request_id", id); }
    public void setRequestLocation(LatLng latLng) { put("request_location", latLng); }
    public void setCurrentRequest(String request) { put("current_request", request); }
    public String getTimeZone() { return str("time_zone"); }
    public void setTimeZone(String timeZone) { put("time_zone", timeZone); }
    public String getStartTime() { return str("start_time"); }
    public void setStartTime(String startTime) { put("start_time", startTime); }
    public void setPromoCode(String code) { put("promo_code", code); }
    public String getShareRouteUrl() { return str("share_route_url"); }
    public void setShareRouteUrl(String url) { put("share_route_url", url); }
    public boolean isTripStarted() { return prefs.getBoolean("trip_started", false); }
    /**
     * Reads the "request_pending" key that setRequestPending writes.
     */
    public boolean isRequestActive() { return prefs.getBoolean("request_pending", false); }
    public void setRequestPending(boolean pending) { put("request_pending", pending); }
    public boolean isStatusCurrent() { return prefs.getBoolean("status_current", false); }
    public void setPolling(boolean polling) { put("polling", polling); }

    /** Forgets the current ride: request id, destination, promo code and flags. */
    public void clearRequest() {
        // Removing "destination_lat" and "destination_lng" directly clears the point written by
        // setDestinationLatLng, and all of these removals land in one apply.
        prefs.edit().remove("request_id").remove("request_pending").remove("trip_started").remove("promo_code")
                .remove("destination_address").remove("destination_name").remove("destination_lat").remove("destination_lng").apply();
    }
}
