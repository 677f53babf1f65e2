package com.google.android.libraries.places.internal;

/** Usage-event message: places asked for and found by a fetch by id. */
public final class FetchPlaceResult extends UsageMessage<FetchPlaceResult, FetchPlaceResult.Builder> {
  public static final FetchPlaceResult DEFAULT_INSTANCE = new FetchPlaceResult();
  public int requestedCount;
  public int resultCount;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<FetchPlaceResult, Builder> {
    Builder(FetchPlaceResult message) {
      super(message);
    }
  }
}
