/*
 * Holds a country string and a type-filter int set by the package-private constructor; the getters
 * return them unchanged, and neither value is checked or defaulted.
 */
package com.google.android.libraries.places.compat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Restricts autocomplete results by country and type. */
public class AutocompleteFilter {
  private final String country;
  private final int typeFilter;

  AutocompleteFilter(String country, int typeFilter) {
    this.country = country;
    this.typeFilter = typeFilter;
  }

  public String getCountry() {
    return country;
  }

  @TypeFilter
  public int getTypeFilter() {
    return typeFilter;
  }

  /**
   * SOURCE retention keeps this marker only for tooling. It is dropped at compile time, so nothing
   * checks getTypeFilter's value at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface TypeFilter {}
}
