package com.google.android.libraries.places.internal;

import java.util.Map;

/** A photo download for the request R. */
public class HttpPhotoRequest<T, R extends PlacesRequest> extends Request<T, R> {
  public HttpPhotoRequest(String url, Map<String, String> headers, R request) {
    super(url, headers, request);
  }
}
