/*
 * Usage-event message for a fetch by id, holding the requested place fields. toBuilder wraps this
 * instance, and DEFAULT_INSTANCE is the shared empty message.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: a fetch by id. */
public final class FetchPlaceQuery extends UsageMessage<FetchPlaceQuery, FetchPlaceQuery.Builder> {
  public static final FetchPlaceQuery DEFAULT_INSTANCE = new FetchPlaceQuery();
  public PlaceFields placeFields;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<FetchPlaceQuery, Builder> {
    Builder(FetchPlaceQuery message) {
      super(message);
    }
  }
}
