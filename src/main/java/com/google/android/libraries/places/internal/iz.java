package com.google.android.libraries.places.internal;

/** Usage-event message iz. */
public final class iz extends ke<iz, iz.a_2> {
  public static final iz j = new iz();
  public int b;
  public String c;
  public String d;
  public iq h;
  public if_ i;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<iz, a_2> {
    a_2(iz message) {
      super(message);
    }

    public a_2 a(b_2 type) {
      b();
      a.b = type.ordinal() + 1;
      a.a |= 0x1;
      return this;
    }
  }

  public enum b_2 {
    BY_ID, AUTOCOMPLETE
  }
}
