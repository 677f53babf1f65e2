/*
 * Starts an autocomplete request builder preloaded with the query. The builder writes every setter
 * into one mutable Request, and build returns that same object. So setter calls after build still
 * change the returned request, and building twice yields one instance. No field is validated or
 * defaulted, and unset fields stay null.
 */
package com.google.android.libraries.places.internal;

/** Starts an {@link AutocompleteRequestBuilder} for a query. */
public final class AutocompleteRequestStarter {
  /**
   * Every call creates a new Builder, and so a new Request; separate queries never share state.
   */
  public AutocompleteRequestBuilder start(String query) {
    return new Builder().setQuery(query);
  }

  static final class Request extends AutocompleteRequest {
    com.google.android.gms.tasks.CancellationToken token;
    String query, sessionToken, country;
    PredictionOptions options;
    SearchMode mode;
    LocationRestriction restriction;
    FilterType filterType;

    /**
     * getLocation returns the CancellationToken stored by setLocation; the two are paired by the
     * interface's names.
     */
    @Override public com.google.android.gms.tasks.CancellationToken getLocation() { return token; }
    @Override public String getQuery() { return query; }
    @Override public PredictionOptions getOptions() { return options; }
    @Override public SearchMode getMode() { return mode; }
    @Override public String getSessionToken() { return sessionToken; }
    @Override public LocationRestriction getRestriction() { return restriction; }
    @Override public FilterType getFilterType() { return filterType; }
    @Override public String getCountry() { return country; }
  }

  static final class Builder extends AutocompleteRequestBuilder {
    /**
     * Created with the builder and never replaced; every setter writes into it.
     */
    private final Request r = new Request();

    @Override public Builder setLocation(com.google.android.gms.tasks.CancellationToken location) { r.token = location; return this; }
    @Override public Builder setRestriction(LocationRestriction restriction) { r.restriction = restriction; return this; }
    @Override public Builder setOptions(PredictionOptions options) { r.options = options; return this; }
    @Override public Builder setMode(SearchMode mode) { r.mode = mode; return this; }
    @Override public Builder setFilterType(FilterType filterType) { r.filterType = filterType; return this; }
    @Override public Builder setSessionToken(String sessionToken) { r.sessionToken = sessionToken; return this; }
    @Override public Builder setCountry(String country) { r.country = country; return this; }
    @Override public Builder setQuery(String query) { r.query = query; return this; }
    /**
     * Returns the live Request, not a copy, so the builder and the caller share it.
     */
    @Override public AutocompleteRequest build() { return r; }
  }
}
