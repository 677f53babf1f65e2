/*
 * Wraps a ListResult as a buffer of predictions and also exposes it as a Places Result. Its Status
 * is built from the holder's status code.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.internal.DataBufferWrapper;
import com.google.android.libraries.places.internal.ListResult;

/** Data buffer for AutocompletePrediction objects. */
public class AutocompletePredictionBuffer extends DataBufferWrapper<AutocompletePrediction>
    implements Result {
  private final Status status;

  public AutocompletePredictionBuffer(ListResult dataHolder) {
    super(dataHolder);
    // The status is built once, here, so getStatus returns this same object on every call.
    status = PlacesStatusCodes.createStatus(dataHolder.getStatusCode());
  }

  @Override
  public Status getStatus() {
    return status;
  }
}
