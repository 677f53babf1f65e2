/*
 * Wraps a PlacePhotoMetadataResult. getPhotoMetadata reaches through getResult, so it returns the
 * very buffer the result holds.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.api.Response;

/** Wrapper for PlacePhotoMetadataResult. */
public class PlacePhotoMetadataResponse extends Response<PlacePhotoMetadataResult> {
  PlacePhotoMetadataResponse(PlacePhotoMetadataResult result) {
    super(result);
  }

  public PlacePhotoMetadataBuffer getPhotoMetadata() {
    return getResult().getPhotoMetadata();
  }
}
