/*
 * Usage-event message for a current-place lookup: an int result type, latency in milliseconds and
 * the requested place fields. It has the usual toBuilder and shared DEFAULT_INSTANCE.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: a current-place lookup, its result type, latency and fields. */
public final class CurrentPlaceQuery extends UsageMessage<CurrentPlaceQuery, CurrentPlaceQuery.Builder> {
  public static final CurrentPlaceQuery DEFAULT_INSTANCE = new CurrentPlaceQuery();
  public int resultType;
  public int latencyMs;
  public PlaceFields placeFields;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<CurrentPlaceQuery, Builder> {
    Builder(CurrentPlaceQuery message) {
      super(message);
    }
  }

  public enum ResultType {
    NO_RESULT, NEARBY_SEARCH;

    /**
     * Numbers start at 1, so NO_RESULT is 1 and NEARBY_SEARCH is 2; reordering or inserting
     * constants changes them.
     */
    public final int number = ordinal() + 1;
  }
}
