/*
 * Wraps a list of predictions and returns that same list object from getPredictions, with no copy
 * made.
 */
package com.google.android.libraries.places.internal;

import java.util.List;

/** The {@link PredictionList} of {@link PredictionList#of}. */
final class PredictionListImpl extends PredictionList {
  private final List<Prediction> predictions;

  PredictionListImpl(List<Prediction> predictions) {
    this.predictions = predictions;
  }

  @Override
  public List<Prediction> getPredictions() {
    return predictions;
  }
}
