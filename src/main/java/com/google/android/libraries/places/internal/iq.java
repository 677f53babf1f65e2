package com.google.android.libraries.places.internal;

/** Usage-event message iq. */
public final class iq extends ke<iq, iq.a_2> {
  public static final iq c = new iq();
  public iy b;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<iq, a_2> {
    a_2(iq message) {
      super(message);
    }
  }
}
