package com.google.android.libraries.places.internal;

import java.util.Map;

/** A photo download for the request R: a() token, b() headers, c() url. */
public class HttpPhotoRequest<T, R extends PlacesRequest> extends Request<T, R> {
  public HttpPhotoRequest(String url, Map<String, String> headers, R request) {
    super(url, headers, request);
  }

  public com.google.android.gms.tasks.CancellationToken a() { return getCancellationToken(); }
  public Map<String, String> b() { return getHeaders(); }
  public String c() { return getUrl(); }
}
