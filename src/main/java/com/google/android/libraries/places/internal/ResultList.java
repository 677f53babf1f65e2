package com.google.android.libraries.places.internal;

import java.util.List;

/** Model for a list of results. */
public abstract class ResultList {
  /**
   * Results are Prediction2 values, not the Prediction type held by PredictionList.
   */
  public abstract List<Prediction2> getResults();
}
