/*
 * A usage-event message holding the names of the requested place fields, filled through a Builder
 * that starts from the shared default instance.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: the names of the requested place fields. */
public final class PlaceFields extends UsageMessage<PlaceFields, PlaceFields.Builder> {
  public static final PlaceFields DEFAULT_INSTANCE = new PlaceFields();
  public java.util.List<String> names;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<PlaceFields, Builder> {
    Builder(PlaceFields message) {
      super(message);
    }

    /**
     * copyOnWrite runs before the write, so the list goes into the builder's own instance; bit 0x1
     * records that names was set.
     */
    public Builder setNames(java.util.List<String> fields) {
      copyOnWrite();
      instance.names = fields;
      instance.bitField |= 0x1;
      return this;
    }
  }

  /**
   * Each call wraps DEFAULT_INSTANCE in a new Builder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
}
