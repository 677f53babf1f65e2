package com.google.android.libraries.places.internal;

import android.graphics.Bitmap;

/** A downloaded photo, converted by {@link ResponseConverter} into an R. */
public class HttpPhotoResponse<T, R extends PhotoResult> {
  public final Bitmap bitmap;

  public HttpPhotoResponse(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
}
