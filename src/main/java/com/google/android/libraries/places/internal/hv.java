package com.google.android.libraries.places.internal;

/** Usage-event message hv. */
public final class hv extends ke<hv, hv.a_2> {
  public static final hv c = new hv();
  public int b;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<hv, a_2> {
    a_2(hv message) {
      super(message);
    }
  }
}
