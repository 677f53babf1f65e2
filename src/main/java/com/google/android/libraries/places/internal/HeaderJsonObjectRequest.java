/*
 * Volley JsonObjectRequest that reports the caller's header map from getHeaders, so every entry in
 * it is sent with the request.
 */
package com.google.android.libraries.places.internal;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/** A JSON request that sends the given headers. */
final class HeaderJsonObjectRequest extends JsonObjectRequest {
  private final Map<String, String> headers;

  HeaderJsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
      Response.ErrorListener errorListener, Map<String, String> headers) {
    super(method, url, body, listener, errorListener);
    this.headers = headers;
  }

  @Override
  public Map<String, String> getHeaders() {
    // Returns the stored map itself, so changes the caller makes to it after construction are seen
    // here.
    return headers;
  }
}
