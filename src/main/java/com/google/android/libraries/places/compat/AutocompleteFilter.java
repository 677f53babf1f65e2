package com.google.android.libraries.places.compat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Restricts autocomplete results by country and type. */
public class AutocompleteFilter {
  public static final int TYPE_FILTER_NONE = 0;
  public static final int TYPE_FILTER_GEOCODE = 1007;
  public static final int TYPE_FILTER_ADDRESS = 2;
  public static final int TYPE_FILTER_ESTABLISHMENT = 34;
  public static final int TYPE_FILTER_REGIONS = 4;
  public static final int TYPE_FILTER_CITIES = 5;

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

  @Retention(RetentionPolicy.SOURCE)
  public @interface TypeFilter {}

  public static final class Builder {
    private String country;
    private int typeFilter = TYPE_FILTER_NONE;

    public Builder setCountry(String country) {
      this.country = country;
      return this;
    }

    public Builder setTypeFilter(@TypeFilter int typeFilter) {
      this.typeFilter = typeFilter;
      return this;
    }

    public AutocompleteFilter build() {
      return new AutocompleteFilter(country, typeFilter);
    }
  }
}
