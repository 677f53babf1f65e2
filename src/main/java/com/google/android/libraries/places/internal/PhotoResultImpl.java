package com.google.android.libraries.places.internal;

import android.graphics.Bitmap;

/** The {@link PhotoResult} built by {@link PhotoResultBuilder}. */
final class PhotoResultImpl extends PhotoResult {
  private final Bitmap bitmap;

  PhotoResultImpl(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }
}
