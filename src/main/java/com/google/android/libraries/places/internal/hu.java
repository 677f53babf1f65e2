package com.google.android.libraries.places.internal;

/** Usage-event message hu. */
public final class hu extends ke<hu, hu.a_2> {
  public static final hu c = new hu();
  public int b;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<hu, a_2> {
    a_2(hu message) {
      super(message);
    }
  }
}
