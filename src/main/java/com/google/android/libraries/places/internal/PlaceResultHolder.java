package com.google.android.libraries.places.internal;

/** Provides an instance of {@link PlaceData}. */
public abstract class PlaceResultHolder implements PlacesResponse {
  /**
   * Subclasses decide where the returned PlaceData comes from.
   */
  public abstract PlaceData getPlaceData();
}
