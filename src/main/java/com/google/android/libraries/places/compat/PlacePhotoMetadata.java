package com.google.android.libraries.places.compat;

/** Defines an interface for data related to a place photo. */
public interface PlacePhotoMetadata {
  /**
   * Returns attributions for the place photo.
   *
   * @return the attributions of the place photo.
   */
  public CharSequence getAttributions();

  /**
   * Gets the max width of the photo in pixels.
   *
   * @return The maximum width in pixels.
   */
  public int getMaxWidth();

  /**
   * Gets the max height of the photo in pixels.
   *
   * @return The maximum height in pixels.
   */
  public int getMaxHeight();
}
