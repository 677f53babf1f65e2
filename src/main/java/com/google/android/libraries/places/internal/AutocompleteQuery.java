/*
 * Usage-event message holding a type filter. toBuilder wraps this instance in a new Builder, and a
 * shared DEFAULT_INSTANCE is kept as the empty message.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: an autocomplete query. */
public final class AutocompleteQuery extends UsageMessage<AutocompleteQuery, AutocompleteQuery.Builder> {
  public static final AutocompleteQuery DEFAULT_INSTANCE = new AutocompleteQuery();
  public TypeFilter typeFilter;

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<AutocompleteQuery, Builder> {
    Builder(AutocompleteQuery message) {
      super(message);
    }
  }
}
