package com.google.android.libraries.places.internal;

import org.json.JSONObject;

/** A JSON response body, converted by {@link ResponseConverter} into an R. */
public class HttpJsonResponse<T, R extends PlacesResponse> {
  public final JSONObject json;

  public HttpJsonResponse(JSONObject json) {
    this.json = json;
  }
}
