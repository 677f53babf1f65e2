/*
 * Pairs a Place with a float likelihood. Equality needs an equal place and an identical likelihood
 * value. Hashing and toString combine the same two fields.
 */
package com.google.android.libraries.places.internal;

import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceLikelihood;

import java.util.Arrays;

/**
 * An implementation of the {@link PlaceLikelihood} interface which wraps a particular {@link Place}
 * and adds a likelihood field.
 */
public final class PlaceLikelihoodImpl implements PlaceLikelihood {

  private final Place place;
  private final float likelihood;

  public PlaceLikelihoodImpl(Place place, float likelihood) {
    this.place = place;
    this.likelihood = likelihood;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof PlaceLikelihoodImpl)) {
      return false;
    }

    PlaceLikelihoodImpl that = (PlaceLikelihoodImpl) o;
    // The likelihood is compared with ==, so it must match exactly, with no tolerance.
    return this.place.equals(that.place) && this.likelihood == that.likelihood;
  }

  public Object freeze() {
    return this;
  }

  @Override
  public float getLikelihood() {
    return likelihood;
  }

  @Override
  public Place getPlace() {
    return place;
  }

  @Override
  public int hashCode() {
    // The float is boxed and its hash is combined with the place's hash in field order.
    return Arrays.hashCode(new Object[] {place, likelihood});
  }

  public boolean isDataValid() {
    return true;
  }

  @Override
  public String toString() {
    // The output has the form of the class name followed by place and likelihood labels.
    return ContextProvider.toStringHelper(this)
        .add("place", place)
        .add("likelihood", likelihood)
        .toString();
  }
}
