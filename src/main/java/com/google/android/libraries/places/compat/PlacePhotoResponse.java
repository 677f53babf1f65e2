/*
 * Wraps a PlacePhotoResult; getBitmap forwards to the wrapped result's bitmap.
 */
package com.google.android.libraries.places.compat;

import android.graphics.Bitmap;

import com.google.android.gms.common.api.Response;

/** Wrapper for PlacePhotoResult. */
public class PlacePhotoResponse extends Response<PlacePhotoResult> {
  PlacePhotoResponse(PlacePhotoResult result) {
    super(result);
  }

  public Bitmap getBitmap() {
    return getResult().getBitmap();
  }
}
