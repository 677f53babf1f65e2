/*
 * Parses one nearby-search result into immutable fields and keeps the coordinates as two doubles.
 */
package library.models;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/** A place near the user (a Places nearby-search result). */
public class NearbyPlace {

    private final String name, address, placeId;
    private final double latitude, longitude;

    public NearbyPlace(JSONObject o) {
        name = o.optString("name");
        // Prefers "vicinity", falls back to "formatted_address", and gives "" when both are
        // missing.
        address = o.optString("vicinity", o.optString("formatted_address"));
        placeId = o.optString("place_id");
        JSONObject geometry = o.optJSONObject("geometry");
        // A missing geometry or location object becomes an empty one, so the coordinates default
        // to 0, 0 instead of throwing.
        JSONObject location = geometry == null || geometry.optJSONObject("location") == null ? new JSONObject() : geometry.optJSONObject("location");
        latitude = location.optDouble("lat", 0);
        longitude = location.optDouble("lng", 0);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Builds a new LatLng on each call.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
