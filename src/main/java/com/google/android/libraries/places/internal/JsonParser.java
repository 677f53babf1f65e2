package com.google.android.libraries.places.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses a response body into an {@link HttpJsonResponse}. */
public class JsonParser {
  public <T> T parse(String json, Class<T> responseClass) {
    try {
      return responseClass.cast(new HttpJsonResponse<>(new JSONObject(json)));
    } catch (JSONException e) {
      throw new JsonParseException(e);
    }
  }
}
