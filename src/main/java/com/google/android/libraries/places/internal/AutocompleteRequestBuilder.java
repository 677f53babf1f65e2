/*
 * Fluent builder contract for an AutocompleteRequest. Each setter returns the builder so calls can
 * be chained, and build produces the finished request.
 */
package com.google.android.libraries.places.internal;

/** Builder for {@link AutocompleteRequest}. */
public abstract class AutocompleteRequestBuilder {
  public abstract AutocompleteRequestBuilder setLocation(com.google.android.gms.tasks.CancellationToken location);

  public abstract AutocompleteRequestBuilder setRestriction(LocationRestriction restriction);

  public abstract AutocompleteRequestBuilder setOptions(PredictionOptions options);

  public abstract AutocompleteRequestBuilder setMode(SearchMode mode);

  public abstract AutocompleteRequestBuilder setFilterType(FilterType filterType);

  public abstract AutocompleteRequestBuilder setSessionToken(String sessionToken);

  public abstract AutocompleteRequestBuilder setCountry(String country);

  public abstract AutocompleteRequestBuilder setQuery(String query);

  public abstract AutocompleteRequest build();
}
