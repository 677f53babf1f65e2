package com.google.android.libraries.places.internal;

import android.graphics.Bitmap;

/** Makes the response of a downloaded photo. */
public interface RequestFactory {
  HttpPhotoResponse<Object, ? extends PhotoResult> create(Bitmap bitmap);
}
