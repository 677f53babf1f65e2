/*
 * A usage-event message for a photo download, holding a photo type number and a Builder that wraps
 * the message.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: a photo download. */
public final class PhotoQuery extends UsageMessage<PhotoQuery, PhotoQuery.Builder> {
  public static final PhotoQuery DEFAULT_INSTANCE = new PhotoQuery();
  public int photoType;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<PhotoQuery, Builder> {
    Builder(PhotoQuery message) {
      super(message);
    }
  }

  public enum PhotoType {
    PHOTO_IMAGE;

    /**
     * Numbers start at 1, so PHOTO_IMAGE is 1, unlike the default of 0 held by an unset photoType.
     */
    public final int number = ordinal() + 1;
  }
}
