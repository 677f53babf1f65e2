/*
 * Adapts a Prediction to the compat AutocompletePrediction interface. Every getter forwards to the
 * wrapped prediction, and equality, hashing and toString also delegate to it. Only place types go
 * through a conversion step.
 */
package com.google.android.libraries.places.internal;

import android.text.style.CharacterStyle;

import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.Place;

import java.util.List;

/**
 * An implementation of the {@link AutocompletePrediction} interface backed by a {@link
 * Prediction}.
 */
public final class AutocompletePredictionImpl implements AutocompletePrediction {

  private final Prediction prediction;

  public AutocompletePredictionImpl(Prediction prediction) {
    this.prediction = prediction;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    // Only another wrapper can be equal, and then only if it holds an equal Prediction. This
    // matches hashCode, which returns the prediction's hash.
    if (!(o instanceof AutocompletePredictionImpl)) {
      return false;
    }

    AutocompletePredictionImpl that = (AutocompletePredictionImpl) o;
    return prediction.equals(that.prediction);
  }

  public Object freeze() {
    return this;
  }

  @Override
  public CharSequence getFullText(CharacterStyle characterStyle) {
    // The full text gets the given style over the prediction's matched ranges.
    return Prediction.applyStyle(
        prediction.getFullText(), prediction.getFullTextMatches(), characterStyle);
  }

  @Override
  public String getPlaceId() {
    return prediction.getPlaceId();
  }

  @Override
  @Place.PlaceType
  public List<Integer> getPlaceTypes() {
    // Place types are mapped to compat integers. Unmappable types are dropped, a non-empty list
    // with none mappable becomes the single value 0, and null stays null.
    return PlaceConverters.toPlaceTypeValues(prediction.getPlaceTypes());
  }

  @Override
  public CharSequence getPrimaryText(CharacterStyle characterStyle) {
    return prediction.getPrimaryText(characterStyle);
  }

  @Override
  public CharSequence getSecondaryText(CharacterStyle characterStyle) {
    return prediction.getSecondaryText(characterStyle);
  }

  @Override
  public int hashCode() {
    return prediction.hashCode();
  }

  public boolean isDataValid() {
    return true;
  }

  @Override
  public String toString() {
    return prediction.toString();
  }
}
