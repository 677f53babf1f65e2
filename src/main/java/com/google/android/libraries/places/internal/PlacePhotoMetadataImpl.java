/*
 * An immutable PlacePhotoMetadata that keeps the photo reference in a public final field, next to
 * the attribution text and size limits returned by the getters.
 */
package com.google.android.libraries.places.internal;

import com.google.android.libraries.places.compat.PlacePhotoMetadata;

/** A compat photo metadata that keeps the photo reference. */
public final class PlacePhotoMetadataImpl implements PlacePhotoMetadata {
  private final CharSequence attributions;
  private final int maxWidth;
  private final int maxHeight;
  public final String reference;

  /**
   * Stores its arguments as given, with no null or range checks.
   */
  public PlacePhotoMetadataImpl(CharSequence attributions, int maxWidth, int maxHeight, String reference) {
    this.attributions = attributions;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    this.reference = reference;
  }

  @Override public CharSequence getAttributions() { return attributions; }
  @Override public int getMaxWidth() { return maxWidth; }
  @Override public int getMaxHeight() { return maxHeight; }
}
