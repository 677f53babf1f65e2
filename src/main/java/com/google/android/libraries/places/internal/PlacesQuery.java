/*
 * A usage-event message for a places query, holding its type, the current and default locales, and
 * fetch-place and autocomplete payloads.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: a places query, its type, locales and payload. */
public final class PlacesQuery extends UsageMessage<PlacesQuery, PlacesQuery.Builder> {
  public static final PlacesQuery DEFAULT_INSTANCE = new PlacesQuery();
  public int queryType;
  public String locale;
  public String defaultLocale;
  public FetchPlaceQuery fetchPlaceQuery;
  public AutocompleteQuery autocompleteQuery;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<PlacesQuery, Builder> {
    Builder(PlacesQuery message) {
      super(message);
    }

    public Builder setQueryType(QueryType type) {
      copyOnWrite();
      // Stored as the ordinal plus one, so BY_ID logs 1 and AUTOCOMPLETE logs 2, while an unset
      // queryType holds 0.
      instance.queryType = type.ordinal() + 1;
      // Bit 0x1 marks the query type as set.
      instance.bitField |= 0x1;
      return this;
    }
  }

  public enum QueryType {
    BY_ID, AUTOCOMPLETE
  }
}
