/*
 * Pairs a caller-given Status with a photo-metadata buffer that the constructor builds once from a
 * ListResult. Both getters return those same objects on every call.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.internal.ListResult;

/** The photo metadata of a place with its status. */
public class PlacePhotoMetadataResult implements Result {
  private final Status status;
  private final PlacePhotoMetadataBuffer photoMetadata;

  public PlacePhotoMetadataResult(Status status, ListResult dataHolder) {
    this.status = status;
    // The buffer wraps dataHolder whatever the status says, so a failed status still comes with a
    // buffer over the given holder.
    this.photoMetadata = new PlacePhotoMetadataBuffer(dataHolder);
  }

  @Override
  public Status getStatus() {
    return status;
  }

  public PlacePhotoMetadataBuffer getPhotoMetadata() {
    return photoMetadata;
  }
}
