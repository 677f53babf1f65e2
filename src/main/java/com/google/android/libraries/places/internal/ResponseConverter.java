/*
 * Turns web service JSON replies into Places result objects. Every JSON converter first passes the
 * reply through check, which maps the status string to a code and throws an ApiException for
 * anything but success. place builds a PlaceData from one result object and serves both details
 * and current-place replies. Small helpers turn JSON arrays into strings, place types and match
 * ranges. Photo replies carry a bitmap and skip the status check.
 */
package com.google.android.libraries.places.internal;

import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Converts web service responses; a status other than OK or ZERO_RESULTS fails with its code. */
public class ResponseConverter {
  private static JSONObject check(JSONObject json) throws ApiException {
    // A status of OVER_QUERY_LIMIT gives 9010 and an ApiException carrying error_message, and a
    // missing status gives 13.
    int code = PlacesUtils.statusCode(json.optString("status", null));
    if (code != 0) {
      throw new ApiException(new Status(code, json.optString("error_message", null)));
    }
    return json;
  }

  private static List<String> strings(JSONArray array) {
    List<String> list = new ArrayList<>();
    // A null array gives an empty list, since the loop condition fails at once.
    for (int i = 0; array != null && i < array.length(); i++) {
      list.add(array.optString(i));
    }
    return list;
  }

  private static List<PlaceData.PlaceType> types(JSONArray array) {
    List<PlaceData.PlaceType> types = new ArrayList<>();
    for (String type : strings(array)) {
      try {
        // Type strings are upper-cased with Locale.ROOT, so the enum lookup does not depend on the
        // device locale. A string with no matching constant becomes OTHER instead of failing the
        // whole reply.
        types.add(PlaceData.PlaceType.valueOf(type.toUpperCase(Locale.ROOT)));
      } catch (IllegalArgumentException e) {
        types.add(PlaceData.PlaceType.OTHER);
      }
    }
    return types;
  }

  private static List<int[]> ranges(JSONArray array) {
    List<int[]> ranges = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject range = array.optJSONObject(i);
      // A missing offset or length reads as 0 through optInt.
      ranges.add(new int[] {range.optInt("offset"), range.optInt("length")});
    }
    return ranges;
  }

  private static LatLng latLng(JSONObject json) {
    return json == null ? null : new LatLng(json.optDouble("lat"), json.optDouble("lng"));
  }

  private static PlaceData place(JSONObject result, JSONArray attributions) {
    PlaceData d = new PlaceData();
    d.placeId = result.optString("place_id", null);
    d.name = result.optString("name", null);
    d.address = result.optString("formatted_address", null);
    d.phoneNumber = result.optString("international_phone_number", null);
    // Rating, price level, types and website stay null when their key is absent, so a missing
    // value is not confused with 0.
    d.rating = result.has("rating") ? result.optDouble("rating") : null;
    d.priceLevel = result.has("price_level") ? result.optInt("price_level") : null;
    d.types = result.has("types") ? types(result.optJSONArray("types")) : null;
    d.uri = result.has("website") ? Uri.parse(result.optString("website")) : null;
    JSONObject geometry = result.optJSONObject("geometry");
    // Location and viewport are left unset when the result has no geometry.
    if (geometry != null) {
      d.location = latLng(geometry.optJSONObject("location"));
      JSONObject viewport = geometry.optJSONObject("viewport");
      if (viewport != null) {
        d.viewport = new LatLngBounds(latLng(viewport.optJSONObject("southwest")), latLng(viewport.optJSONObject("northeast")));
      }
    }
    d.attributions = strings(attributions);
    JSONArray photos = result.optJSONArray("photos");
    if (photos != null) {
      d.photoMetadatas = new ArrayList<>();
      for (int i = 0; i < photos.length(); i++) {
        JSONObject photo = photos.optJSONObject(i);
        // Each photo's html_attributions are joined with ", ", and an empty or missing list gives
        // null attributions.
        d.photoMetadatas.add(PhotoMetadata.builder(photo.optString("photo_reference"))
            .setMaxWidth(photo.optInt("width")).setMaxHeight(photo.optInt("height"))
            .setAttributions(PlacesUtils.joinNames(strings(photo.optJSONArray("html_attributions")))).build());
      }
    }
    return d;
  }

  public PredictionList toPredictionList(HttpJsonResponse<?, ?> response) throws ApiException {
    JSONArray array = check(response.json).optJSONArray("predictions");
    List<Prediction> predictions = new ArrayList<>();
    // A ZERO_RESULTS reply passes check. With no predictions array the loop is skipped and an
    // empty list is returned.
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject p = array.optJSONObject(i);
      JSONObject f = p.optJSONObject("structured_formatting");
      // A missing place_id or description reads as an empty string through optString, while a
      // missing secondary_text stays null.
      predictions.add(new Prediction(p.optString("place_id"), types(p.optJSONArray("types")),
          p.optString("description"), ranges(p.optJSONArray("matched_substrings")), f.optString("main_text"),
          ranges(f.optJSONArray("main_text_matched_substrings")), f.optString("secondary_text", null)));
    }
    return PredictionList.of(predictions);
  }

  public PlaceResultHolder toPlaceResult(HttpJsonResponse<?, ?> response) throws ApiException {
    JSONObject json = check(response.json);
    PlaceData place = place(json.optJSONObject("result"), json.optJSONArray("html_attributions"));
    return new PlaceResultHolder() {
      @Override
      public PlaceData getPlaceData() {
        return place;
      }
    };
  }

  public ResultList toResultList(HttpJsonResponse<?, ?> response) throws ApiException {
    JSONObject json = check(response.json);
    JSONArray array = json.optJSONArray("results");
    List<LikelihoodEntry> entries = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject r = array.optJSONObject(i);
      // Every place in the list gets the reply's top-level html_attributions, not a list of its
      // own.
      entries.add(new LikelihoodEntry(place(r.optJSONObject("place"), json.optJSONArray("html_attributions")), r.optDouble("likelihood")));
    }
    return new ResultList() {
      @Override
      public List<LikelihoodEntry> getResults() {
        return entries;
      }
    };
  }

  public PhotoResult toPhotoResult(HttpPhotoResponse<?, ?> response) {
    // No status is checked here, and the bitmap goes into the result as received.
    return new PhotoResultBuilder().setPhoto(response.bitmap).build();
  }
}
