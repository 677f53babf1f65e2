package com.google.android.libraries.places.internal;

/** A place with the likelihood that the device is there. */
public final class LikelihoodEntry {
  private final PlaceData placeData;
  private final Double likelihood;

  public LikelihoodEntry(PlaceData placeData, Double likelihood) {
    this.placeData = placeData;
    this.likelihood = likelihood;
  }

  public PlaceData getPlaceData() { return placeData; }
  public Double getLikelihood() { return likelihood; }
}
