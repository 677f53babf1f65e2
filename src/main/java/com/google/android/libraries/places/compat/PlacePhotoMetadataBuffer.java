/*
 * Wraps a ListResult of photo metadata in DataBufferWrapper and adds no state or behavior of its
 * own.
 */
package com.google.android.libraries.places.compat;

import com.google.android.libraries.places.internal.DataBufferWrapper;
import com.google.android.libraries.places.internal.ListResult;

/** A container for {@code PlacePhotoMetadata} objects. */
public class PlacePhotoMetadataBuffer extends DataBufferWrapper<PlacePhotoMetadata> {
  public PlacePhotoMetadataBuffer(ListResult dataHolder) {
    super(dataHolder);
  }
}
