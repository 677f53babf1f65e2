package com.google.android.libraries.places.compat;

/**
 * A class containing a Place that the user is likely to be at, with an associated likelihood score.
 */
public interface PlaceLikelihood {

  /** Returns the likelihood of the user being at this place. */
  float getLikelihood();

  /**
   * Returns the place this likelihood score refers to.
   */
  Place getPlace();
}
