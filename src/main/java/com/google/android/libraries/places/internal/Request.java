/*
 * Holds the URL, headers and cancellation token of one web service call. All three are set once in
 * the constructor and only read back through getters.
 */
package com.google.android.libraries.places.internal;

import java.util.Map;

/** A web service GET for the request R. */
public class Request<T, R extends PlacesRequest> {
  private final String url;
  private final Map<String, String> headers;
  private final com.google.android.gms.tasks.CancellationToken cancellationToken;

  public Request(String url, Map<String, String> headers, R request) {
    this.url = url;
    this.headers = headers;
    this.cancellationToken = request.getLocation();
  }

  public String getUrl() { return url; }
  public Map<String, String> getHeaders() { return headers; }
  public com.google.android.gms.tasks.CancellationToken getCancellationToken() { return cancellationToken; }
}
