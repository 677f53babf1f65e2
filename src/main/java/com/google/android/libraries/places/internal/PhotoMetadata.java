/*
 * Holds a photo's reference, its attribution text and its maximum size. Creation starts at
 * builder(reference), the setters are chained, and build() ends the chain.
 */
package com.google.android.libraries.places.internal;

import java.io.Serializable;

/** A photo of a place: its reference, size limits and attributions. */
public class PhotoMetadata implements Serializable {
  private final String reference;
  private String attributions;
  /**
   * An unset width or height stays 0.
   */
  private int maxWidth;
  private int maxHeight;

  private PhotoMetadata(String reference) {
    this.reference = reference;
  }

  /**
   * Only the reference is fixed when the object is made. Each setter changes this same object and
   * returns it.
   */
  public static PhotoMetadata builder(String reference) {
    return new PhotoMetadata(reference);
  }

  public PhotoMetadata setAttributions(String attributions) {
    this.attributions = attributions;
    return this;
  }

  public PhotoMetadata setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth;
    return this;
  }

  public PhotoMetadata setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
    return this;
  }

  /**
   * Returns the same mutable object, not a copy, so later setter calls still change what build()
   * returned.
   */
  public PhotoMetadata build() {
    return this;
  }

  public String getReference() { return reference; }
  public String getAttributions() { return attributions; }
  public int getMaxWidth() { return maxWidth; }
  public int getMaxHeight() { return maxHeight; }
}
