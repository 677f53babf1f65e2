package com.google.android.libraries.places.internal;

/** A request for a photo bitmap, scaled to at most width by height. */
public final class PhotoRequest implements PlacesRequest {
  final PhotoMetadata photoMetadata;
  final Integer width;
  final Integer height;

  PhotoRequest(PhotoMetadata photoMetadata, Integer width, Integer height) {
    this.photoMetadata = photoMetadata;
    this.width = width;
    this.height = height;
  }

  @Override
  public com.google.android.gms.tasks.CancellationToken getLocation() {
    return null;
  }
}
