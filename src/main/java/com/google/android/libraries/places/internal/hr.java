package com.google.android.libraries.places.internal;

/** Usage-event message hr. */
public final class hr extends ke<hr, hr.a_2> {
  public static final hr d = new hr();
  public String b;
  public int c;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<hr, a_2> {
    a_2(hr message) {
      super(message);
    }
  }
}
