package library.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import library.model.AddressInfo;
import library.model.MenuEntry;
import library.models.Booking;
import library.models.Card;
import library.models.FareEstimate;
import library.models.NearbyPlace;
import library.models.Provider;
import library.models.RateInfo;
import library.models.ReferralInfo;
import library.utils.UserSession;

/**
 * Reads the backend replies: {"success":true,...} or {"success":false,"error_code":N,"error":"..."}.
 * What is kept goes to the "userData" preferences read by UserSession.
 */
public class ApiClient {

    private final UserSession session;
    private final SharedPreferences prefs;

    public ApiClient(Context context) {
        session = new UserSession(context);
        prefs = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    private static JSONObject json(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private static JSONArray array(String response, String key) {
        JSONArray a = json(response).optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** Copies string fields of the reply into the preferences under the same names. */
    private void copy(JSONObject o, String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys)
            editor.putString(key, o.isNull(key) ? "" : o.optString(key));
        editor.apply();
    }

    public boolean isSuccess(String response) {
        return json(response).optBoolean("success", false);
    }

    public int getErrorCode(String response) {
        return json(response).optInt("error_code", 0);
    }

    public String getErrorMessage(String response) {
        return json(response).optString("error");
    }

    public String parseMessage(String response) {
        return json(response).optString("message");
    }

    /** Login or registration reply: the signed-in user. */
    public void parseUserData(String response) {
        JSONObject o = json(response);
        session.setUserId(o.optString("id"));
        session.setSessionToken(o.optString("token"));
        parseUser(response);
    }

    /** Profile reply: contact data, login kind and referral code. */
    public void parseUser(String response) {
        copy(json(response), "email", "phone", "login_by", "social_unique_id", "referral_code");
        saveUser(response);
    }

    /** Profile reply: the user shown in the drawer header (first_name, last_name, picture). */
    public void saveUser(String response) {
        copy(json(response), "first_name", "last_name", "picture");
    }

    /** Keeps the user's postal addresses (JSON array, key "addresses"). */
    public void saveAddresses(String response) {
        prefs.edit().putString("addresses", array(response, "addresses").toString()).apply();
    }

    public ReferralInfo parseReferralInfo(String response) {
        return new ReferralInfo(json(response));
    }

    public Map<String, Integer> parsePaymentOptions(String response) {
        JSONObject o = json(response);
        Map<String, Integer> options = new HashMap<>();
        for (String key : new String[]{"payment_card", "payment_money", "payment_carto", "payment_machine"})
            options.put(key, o.optInt(key));
        return options;
    }

    /** Adds the cards of the reply and keeps their count and the default card in the session. */
    public void parseCards(String response, ArrayList<Card> cards) {
        JSONArray a = array(response, "cards");
        for (int i = 0; i < a.length(); i++) {
            Card card = new Card(a.optJSONObject(i));
            cards.add(card);
            if (card.isDefault()) {
                session.setDefaultCardId(card.getId());
                session.setDefaultCardLastFour(card.getLastFour());
                session.setDefaultCardType(card.getCardType());
            }
        }
        session.setCardCount(a.length());
    }

    public void parseTrips(String response, ArrayList<Booking> trips) {
        JSONArray a = array(response, "requests");
        for (int i = 0; i < a.length(); i++)
            trips.add(new Booking(a.optJSONObject(i)));
    }

    /** Status of a request (getrequest reply or push), 0 when absent. */
    public int getRideStatus(String response) {
        return json(response).optInt("status", 0);
    }

    public int getRequestId(String response) {
        return json(response).optInt("request_id", -1);
    }

    /** Keeps the request id of a status reply as the current request. */
    public void parseRequestStatus(String response) {
        session.setRequestId(getRequestId(response));
    }

    /** The driver of a request reply, or null when it has none. */
    public Provider parseProvider(String response) {
        JSONObject o = json(response).optJSONObject("provider");
        return o == null ? null : new Provider(o);
    }

    public ArrayList<Provider> parseProviders(String response) {
        ArrayList<Provider> providers = new ArrayList<>();
        JSONArray a = array(response, "providers");
        for (int i = 0; i < a.length(); i++)
            providers.add(new Provider(a.optJSONObject(i)));
        return providers;
    }

    public String getPromoCode(String response) {
        JSONObject o = json(response);
        return o.isNull("promo_code") ? "" : o.optString("promo_code");
    }

    /** get_request_share: the link that follows the current request. */
    public String getShareUrl(String response) {
        return json(response).optString("share_url");
    }

    public double getPendingDebtsTotal(String response) {
        return json(response).optDouble("total", 0);
    }

    /** Route reply: distance (m), duration (s) and their texts. */
    public void parseFareEstimate(String response, FareEstimate estimate) {
        JSONObject o = json(response);
        estimate.setDistance(o.optDouble("distance", 0));
        estimate.setDuration(o.optInt("duration", 0));
        estimate.setDistanceText(o.optString("distance_text"));
        estimate.setDurationText(o.optString("duration_text"));
    }

    public PolylineOptions parsePolyline(String response) {
        ArrayList<LatLng> points = new ArrayList<>();
        parseRoutePoints(response, points);
        return new PolylineOptions().addAll(points);
    }

    public String getEta(String response) {
        return json(response).optString("eta");
    }

    public String getDestinationEta(String response) {
        return json(response).optString("destination_eta");
    }

    /** Adds the "points" of the reply ({latitude, longitude} each). */
    public void parseRoutePoints(String response, ArrayList<LatLng> points) {
        JSONArray a = array(response, "points");
        for (int i = 0; i < a.length(); i++)
            points.add(new LatLng(a.optJSONObject(i).optDouble("latitude"), a.optJSONObject(i).optDouble("longitude")));
    }

    /** Places nearby-search reply ("results"). */
    public void parseNearbyPlaces(String response, ArrayList<NearbyPlace> places) {
        JSONArray a = array(response, "results");
        for (int i = 0; i < a.length(); i++)
            places.add(new NearbyPlace(a.optJSONObject(i)));
    }

    /** CEP (postal code) lookup reply. */
    public AddressInfo parseAddress(String response) {
        return new AddressInfo(json(response));
    }

    /** application/types: the service types. */
    public ArrayList<RateInfo> parseRateInfos(String response) {
        ArrayList<RateInfo> types = new ArrayList<>();
        JSONArray a = array(response, "types");
        for (int i = 0; i < a.length(); i++)
            types.add(new RateInfo(a.optJSONObject(i)));
        return types;
    }

    /** application/pages: the drawer entries. */
    public ArrayList<MenuEntry> parsePages(String response) {
        ArrayList<MenuEntry> pages = new ArrayList<>();
        JSONArray a = array(response, "pages");
        for (int i = 0; i < a.length(); i++)
            pages.add(new MenuEntry(a.optJSONObject(i)));
        return pages;
    }

    /** application/settings: the app-wide switches, kept under their own names. */
    public void parseSettings(String response) {
        JSONObject o = json(response);
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> names = new HashSet<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = o.opt(key);
            if (key.equals("success")) continue;
            names.add(key);
            if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Boolean) editor.putInt(key, (Boolean) value ? 1 : 0);
            else editor.putString(key, String.valueOf(value));
        }
        editor.putStringSet("settings_keys", names).apply();
    }
}
