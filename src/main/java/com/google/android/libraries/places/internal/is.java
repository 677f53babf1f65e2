package com.google.android.libraries.places.internal;

/** Usage-event message is. */
public final class is extends ke<is, is.a_2> {
  public static final is e = new is();
  public int b;
  public int c;
  public iy d;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<is, a_2> {
    a_2(is message) {
      super(message);
    }
  }

  public enum b_2 {
    NO_RESULT, NEARBY_SEARCH;

    public final int c = ordinal() + 1;
  }
}
