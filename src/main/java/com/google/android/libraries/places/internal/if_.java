package com.google.android.libraries.places.internal;

/** Usage-event message if_. */
public final class if_ extends ke<if_, if_.a_2> {
  public static final if_ d = new if_();
  public ic c;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<if_, a_2> {
    a_2(if_ message) {
      super(message);
    }
  }
}
