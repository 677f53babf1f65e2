/*
 * A usage message holding a repeated list of type names. toBuilder wraps this instance in a
 * Builder, and DEFAULT_INSTANCE is the starting point for building a new filter.
 */
package com.google.android.libraries.places.internal;

/** Usage-event message: the type filter of an autocomplete request. */
public final class TypeFilter extends UsageMessage<TypeFilter, TypeFilter.Builder> {
  public static final TypeFilter DEFAULT_INSTANCE = new TypeFilter();
  public UsageMessage.RepeatedField<String> types = new UsageMessage.RepeatedField<>();

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends UsageMessage.Builder<TypeFilter, Builder> {
    Builder(TypeFilter message) {
      super(message);
    }
  }
}
