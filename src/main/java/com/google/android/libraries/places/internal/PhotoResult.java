package com.google.android.libraries.places.internal;

import android.graphics.Bitmap;

/** The bitmap of a photo. */
public abstract class PhotoResult implements PlacesResponse {
  public abstract Bitmap getBitmap();
}
