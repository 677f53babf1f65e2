/*
 * Static entry point with a private constructor. Each call builds a new GeoDataClient or
 * PlaceDetectionClient from the context and passes null as the second argument.
 */
package com.google.android.libraries.places.compat;

import android.content.Context;

/** Entry point that builds the Places clients. */
public class Places {
  private Places() {}

  public static GeoDataClient getGeoDataClient(Context context) {
    return new GeoDataClient(context, null);
  }

  public static PlaceDetectionClient getPlaceDetectionClient(Context context) {
    return new PlaceDetectionClient(context, null);
  }
}
