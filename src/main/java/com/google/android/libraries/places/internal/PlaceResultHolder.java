package com.google.android.libraries.places.internal;

/** Provides an instance of {@link PlaceData}. */
public abstract class PlaceResultHolder {
  /**
   * Subclasses decide where the returned PlaceData comes from.
   */
  public abstract PlaceData getPlaceData();
}
