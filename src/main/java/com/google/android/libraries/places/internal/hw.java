package com.google.android.libraries.places.internal;

/** Usage-event message hw. */
public final class hw extends ke<hw, hw.a_2> {
  public static final hw d = new hw();
  public int b;
  public int c;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<hw, a_2> {
    a_2(hw message) {
      super(message);
    }
  }
}
