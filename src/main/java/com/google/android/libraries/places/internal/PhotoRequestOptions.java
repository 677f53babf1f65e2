/*
 * A mutable builder that collects photo metadata and an optional width and height, which build()
 * passes unchanged to a new PhotoRequest.
 */
package com.google.android.libraries.places.internal;

/** Builder of a {@link PhotoRequest}. */
public abstract class PhotoRequestOptions {
  private PhotoMetadata photoMetadata;
  /**
   * Width and height are boxed, so an unset size stays null rather than 0.
   */
  private Integer width;
  private Integer height;

  public PhotoRequestOptions setPhotoMetadata(PhotoMetadata photoMetadata) {
    this.photoMetadata = photoMetadata;
    return this;
  }

  public PhotoRequestOptions setWidth(Integer width) {
    this.width = width;
    return this;
  }

  public PhotoRequestOptions setHeight(Integer height) {
    this.height = height;
    return this;
  }

  public PhotoMetadata getPhotoMetadata() { return photoMetadata; }
  public Integer getWidth() { return width; }
  public Integer getHeight() { return height; }

  /**
   * Nothing is checked here, so a null metadata or size reaches the request as it is.
   */
  public PhotoRequest build() {
    return new PhotoRequest(photoMetadata, width, height);
  }
}
