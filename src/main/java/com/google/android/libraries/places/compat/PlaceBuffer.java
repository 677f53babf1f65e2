/*
 * Holds the converted Place list from a ListResult, together with a Status built from its status
 * code and an attributions string read from its extras bundle. GeoDataClient writes the
 * attributions with writeAttributionsToBundle before building the buffer, and the constructor
 * reads them back under the same key.
 */
package com.google.android.libraries.places.compat;

import android.os.Bundle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.internal.DataBufferWrapper;
import com.google.android.libraries.places.internal.ListResult;

/** Data buffer for Place objects. */
public class PlaceBuffer extends DataBufferWrapper<Place> implements Result {

  public static final String ATTRIBUTIONS_EXTRA_KEY =
      "com.google.android.gms.location.places.PlaceBuffer.ATTRIBUTIONS_EXTRA_KEY";
  public final Status status;

  public final String attributions;

  public static void writeAttributionsToBundle(Bundle bundle, String attributions) {
    bundle.putString(ATTRIBUTIONS_EXTRA_KEY, attributions);
  }

  public CharSequence getAttributions() {
    return attributions;
  }

  public PlaceBuffer(ListResult dataHolder) {
    super(dataHolder);
    // createStatus turns the ListResult code, for example 13 on failure, into the Status returned
    // by getStatus.
    status = PlacesStatusCodes.createStatus(dataHolder.getStatusCode());
    // The extras may be missing.
    attributions =
        (dataHolder == null || dataHolder.getExtras() == null)
            ? null
            : dataHolder.getExtras().getString(ATTRIBUTIONS_EXTRA_KEY);
  }

  @Override
  public Status getStatus() {
    return status;
  }

  @Override
  public Place get(int position) {
    return (Place) dataHolder.get(position);
  }
}
