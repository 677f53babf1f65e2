package com.google.android.libraries.places.internal;

/** Autocomplete type filter, with its name in the web service. */
public enum FilterType {
  ADDRESS("address"), CITIES("(cities)"), ESTABLISHMENT("establishment"), GEOCODE("geocode"),
  REGIONS("(regions)");

  public final String value;

  FilterType(String value) {
    this.value = value;
  }
}
