/*
 * Usage-event message carrying the number of predictions. toBuilder wraps this instance, and
 * DEFAULT_INSTANCE is the shared empty message.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: how many predictions an autocomplete request gave. */
public final class AutocompleteResult extends UsageMessage<AutocompleteResult, AutocompleteResult.Builder> {
  public static final AutocompleteResult DEFAULT_INSTANCE = new AutocompleteResult();
  /**
   * An int field, so it reads 0 until set.
   */
  public int predictionCount;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<AutocompleteResult, Builder> {
    Builder(AutocompleteResult message) {
      super(message);
    }
  }
}
