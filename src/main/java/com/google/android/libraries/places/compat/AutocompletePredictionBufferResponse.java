/*
 * Binds the prediction buffer type to ResultDataBufferWrapper; the constructor is package-private,
 * so only code in this package creates one.
 */
package com.google.android.libraries.places.compat;

import com.google.android.libraries.places.internal.ResultDataBufferWrapper;

/** Wrapper for AutocompletePredictionBuffer result. */
public class AutocompletePredictionBufferResponse
    extends ResultDataBufferWrapper<AutocompletePrediction, AutocompletePredictionBuffer> {
  AutocompletePredictionBufferResponse(AutocompletePredictionBuffer buffer) {
    super(buffer);
  }
}
