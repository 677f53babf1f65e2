/*
 * Turns each kind of Places request into a web service Request. uri starts every URL with the base
 * path, the API key and the locale's language tag, and each toRequest appends its own path and
 * parameters. headers attaches the app's package name and, when one is available, its certificate
 * fingerprint. Optional parameters go through put, which leaves out any null value.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Builds the web service requests; the base URL is the system property places.url. */
public class RequestConverter {
  private final Context context;
  private final LocaleProvider localeProvider;

  public RequestConverter(Context context, LocaleProvider localeProvider) {
    this.context = context;
    this.localeProvider = localeProvider;
  }

  private Uri.Builder uri(String path) {
    // The property is read on every call, so changing places.url affects later requests. Without
    // it, the default local address is used.
    return Uri.parse(System.getProperty("places.url", "http://127.0.0.1:8090/maps/api/place/") + path)
        .buildUpon()
        .appendQueryParameter("key", JsonRequestClient.getApiKey(context))
        .appendQueryParameter("language", localeProvider.getLocale().toLanguageTag());
  }

  private Map<String, String> headers() {
    Map<String, String> headers = new HashMap<>();
    String packageName = context.getPackageName();
    headers.put("X-Android-Package", packageName);
    String cert = CredentialsHelper.getCertificateFingerprint(context.getPackageManager(), packageName);
    // A null fingerprint leaves the X-Android-Cert header out entirely.
    if (cert != null) {
      headers.put("X-Android-Cert", cert);
    }
    return headers;
  }

  private static String fields(List<PlaceData.PlaceTypeInfo> placeFields) {
    StringBuilder sb = new StringBuilder();
    for (PlaceData.PlaceTypeInfo info : placeFields) {
      // The separator is added only when something was already appended, so fields a and b give
      // "a,b" and an empty list gives an empty string.
      sb.append(sb.length() > 0 ? "," : "").append(info.field);
    }
    return sb.toString();
  }

  private static void put(Uri.Builder uri, String name, Object value) {
    if (value != null) {
      uri.appendQueryParameter(name, value.toString());
    }
  }

  public Request<Object, AutocompleteRequest> toRequest(AutocompleteRequest request) {
    Uri.Builder uri = uri("autocomplete/json").appendQueryParameter("input", request.getQuery());
    put(uri, "sessiontoken", request.getSessionToken());
    // A country of "us" becomes components=country:us, and with no country the parameter is left
    // out.
    put(uri, "components", request.getCountry() == null ? null : "country:" + request.getCountry());
    put(uri, "types", request.getFilterType() == null ? null : request.getFilterType().value);
    put(uri, "locationbias", request.getOptions());
    put(uri, "locationrestriction", request.getRestriction());
    return new Request<>(uri.toString(), headers(), request);
  }

  public Request<Object, PlaceDetailsParams> toRequest(PlaceDetailsParams request) {
    Uri.Builder uri = uri("details/json").appendQueryParameter("placeid", request.getPlaceId())
        .appendQueryParameter("fields", fields(request.getPlaceFields()));
    put(uri, "sessiontoken", request.getSessionToken());
    return new Request<>(uri.toString(), headers(), request);
  }

  public Request<Object, PlaceTypeList> toRequest(PlaceTypeList request, Location location, List<WifiNetwork> wifi) {
    StringBuilder networks = new StringBuilder();
    for (WifiNetwork network : wifi) {
      // Each network becomes bssid,level, and networks are joined with |, so two networks give
      // "b1,-50|b2,-70".
      networks.append(networks.length() > 0 ? "|" : "").append(network.bssid).append(",").append(network.level);
    }
    // Latitude and longitude are joined with a comma, so 37.4 and -122.1 give "37.4,-122.1".
    Uri.Builder uri = uri("findcurrentplace/json")
        .appendQueryParameter("location", location.getLatitude() + "," + location.getLongitude())
        .appendQueryParameter("fields", fields(request.getPlaceTypes()));
    // An empty wifi list leaves the wifi parameter out. Otherwise put calls toString on the
    // builder.
    put(uri, "wifi", networks.length() > 0 ? networks : null);
    return new Request<>(uri.toString(), headers(), request);
  }

  public HttpPhotoRequest<Object, PhotoRequest> toRequest(PhotoRequest request) {
    Uri.Builder uri = uri("photo").appendQueryParameter("photoreference", request.photoMetadata.getReference());
    put(uri, "maxwidth", request.width);
    put(uri, "maxheight", request.height);
    return new HttpPhotoRequest<>(uri.toString(), headers(), request);
  }
}
