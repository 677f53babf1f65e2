package com.google.android.libraries.places.internal;

/** A complete request to get autocomplete predictions. */
public abstract class AutocompleteRequest implements Locatable {

  /**
   * Location is also exposed through Locatable, so code handling any Locatable can read it.
   */
  @Override
  public abstract com.google.android.gms.h.a_2 getLocation();

  public abstract String getQuery();

  public abstract PredictionOptions getOptions();

  public abstract SearchMode getMode();

  public abstract String getSessionToken();

  public abstract LocationRestriction getRestriction();

  public abstract FilterType getFilterType();
}
