package com.google.android.libraries.places.internal;

/** Name of an autocomplete type filter, for usage events. */
final class ar {
  private ar() {}

  static String a(FilterType filterType) {
    return filterType.name();
  }
}
