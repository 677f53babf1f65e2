package com.google.android.libraries.places.compat;

import com.google.android.libraries.places.internal.ResultDataBufferWrapper;

/** Wrapper for PlaceLikelihoodBuffer result. */
public class PlaceLikelihoodBufferResponse
    extends ResultDataBufferWrapper<PlaceLikelihood, PlaceLikelihoodBuffer> {

  /**
   * Package-private, so it is built only inside this package.
   */
  PlaceLikelihoodBufferResponse(PlaceLikelihoodBuffer buffer) {
    super(buffer);
  }

  /** Returns the attributions for this response. */
  public CharSequence getAttributions() {
    // Null when none of the kept places had attributions.
    return getResult().getAttributions();
  }

  /** Returns a human readable representation of this buffer. */
  @Override
  public String toString() {
    // Delegates to the buffer, so only the status and attributions appear.
    return getResult().toString();
  }
}
