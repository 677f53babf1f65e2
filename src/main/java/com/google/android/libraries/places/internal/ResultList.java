package com.google.android.libraries.places.internal;

import java.util.List;

/** Model for a list of results. */
public abstract class ResultList implements PlacesResponse {
  /**
   * Results are LikelihoodEntry values, not the Prediction type held by PredictionList.
   */
  public abstract List<LikelihoodEntry> getResults();
}
