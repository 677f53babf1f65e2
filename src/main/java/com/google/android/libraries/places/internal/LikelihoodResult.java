/*
 * Usage-event message with the number of places a current-place estimate returned. toBuilder wraps
 * this instance, and DEFAULT_INSTANCE is the shared empty message.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: how many places a current-place estimate gave. */
public final class LikelihoodResult extends UsageMessage<LikelihoodResult, LikelihoodResult.Builder> {
  public static final LikelihoodResult DEFAULT_INSTANCE = new LikelihoodResult();
  public int resultCount;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<LikelihoodResult, Builder> {
    Builder(LikelihoodResult message) {
      super(message);
    }
  }
}
