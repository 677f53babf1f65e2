package com.google.android.libraries.places.compat;

/** Filter for current-place results; the default keeps every place. */
public class PlaceFilter {
  public boolean matches(Place place) {
    return true;
  }
}
