package com.google.android.libraries.places.internal;

/** Usage-event message iy. */
public final class iy extends ke<iy, iy.a_2> {
  public static final iy c = new iy();
  public java.util.List<String> b;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<iy, a_2> {
    a_2(iy message) {
      super(message);
    }

    public a_2 a(java.util.List<String> fields) {
      b();
      a.b = fields;
      a.a |= 0x1;
      return this;
    }
  }

  public static a_2 a() {
    return c.f();
  }
}
