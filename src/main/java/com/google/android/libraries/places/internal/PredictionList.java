package com.google.android.libraries.places.internal;

import java.util.List;

/** Model container of a list of {@link Prediction} objects. */
public abstract class PredictionList implements PlacesResponse {

  /**
   * Returns a PredictionListImpl built from the given list; callers never name the subclass.
   */
  public static PredictionList of(List<Prediction> predictions) {
    return new PredictionListImpl(predictions);
  }

  public abstract List<Prediction> getPredictions();
}
