package com.google.android.libraries.places.compat;

import com.google.android.libraries.places.internal.ResultDataBufferWrapper;

/** Wrapper for PlaceBuffer result. */
public class PlaceBufferResponse extends ResultDataBufferWrapper<Place, PlaceBuffer> {

  /**
   * Package-private, so responses are only built inside this package.
   */
  PlaceBufferResponse(PlaceBuffer buffer) {
    super(buffer);
  }

  /** Returns the attributions for this response. */
  public CharSequence getAttributions() {
    // Null when the lookup produced no attributions.
    return getResult().getAttributions();
  }
}
