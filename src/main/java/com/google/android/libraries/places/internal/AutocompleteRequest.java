package com.google.android.libraries.places.internal;

/** A complete request to get autocomplete predictions. */
public abstract class AutocompleteRequest implements PlacesRequest {

  /**
   * Location is also exposed through PlacesRequest, so code handling any PlacesRequest can read it.
   */
  @Override
  public abstract com.google.android.gms.tasks.CancellationToken getLocation();

  public abstract String getQuery();

  public abstract PredictionOptions getOptions();

  public abstract SearchMode getMode();

  public abstract String getSessionToken();

  public abstract LocationRestriction getRestriction();

  public abstract FilterType getFilterType();

  public abstract String getCountry();
}
