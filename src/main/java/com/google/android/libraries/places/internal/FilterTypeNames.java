package com.google.android.libraries.places.internal;

/** Name of an autocomplete type filter, for usage events. */
final class FilterTypeNames {
  private FilterTypeNames() {}

  static String of(FilterType filterType) {
    return filterType.name();
  }
}
