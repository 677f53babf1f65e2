/*
 * Wraps a ListResult of PlaceLikelihood entries and exposes a Status built from its code, plus
 * attributions read back from the extras under ATTRIBUTIONS_EXTRA_KEY, the key
 * writeAttributionsToBundle writes. PlaceDetectionClient fills the bundle before constructing the
 * buffer. toString prints the status and attributions but not the entries.
 */
package com.google.android.libraries.places.compat;

import android.os.Bundle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.internal.DataBufferWrapper;
import com.google.android.libraries.places.internal.ListResult;
import com.google.android.libraries.places.internal.ContextProvider;

/** Data buffer for PlaceLikelihood objects. */
public class PlaceLikelihoodBuffer extends DataBufferWrapper<PlaceLikelihood>
    implements Result {
  public static final String ATTRIBUTIONS_EXTRA_KEY =
      "com.google.android.gms.location.places.PlaceLikelihoodBuffer.ATTRIBUTIONS_EXTRA_KEY";
  public final Status status;

  public final String attributions;

  public static void writeAttributionsToBundle(Bundle bundle, String attributions) {
    bundle.putString(ATTRIBUTIONS_EXTRA_KEY, attributions);
  }

  /**
   * Protected constructor; PlaceDetectionClient, in the same package, builds the buffer from a
   * status code and an optional attributions bundle.
   */
  protected PlaceLikelihoodBuffer(ListResult dataHolder) {
    super(dataHolder);
    status = PlacesStatusCodes.createStatus(dataHolder.getStatusCode());
    // The extras may be missing.
    attributions =
        (dataHolder == null || dataHolder.getExtras() == null)
            ? null
            : dataHolder.getExtras().getString(ATTRIBUTIONS_EXTRA_KEY);
  }

  public CharSequence getAttributions() {
    return attributions;
  }

  @Override
  public Status getStatus() {
    return status;
  }

  /** Returns a human readable representation of this buffer. */
  @Override
  public String toString() {
    // ContextProvider's toStringHelper formats the two named fields.
    return ContextProvider.toStringHelper(this)
        .add("status", getStatus())
        .add("attributions", attributions)
        .toString();
  }
}
