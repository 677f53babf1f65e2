package com.google.android.libraries.places.internal;

/** Usage-event message ic. */
public final class ic extends ke<ic, ic.a_2> {
  public static final ic c = new ic();
  public ke.b_2<String> b = new ke.b_2<>();

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<ic, a_2> {
    a_2(ic message) {
      super(message);
    }
  }
}
