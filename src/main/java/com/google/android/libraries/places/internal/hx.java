package com.google.android.libraries.places.internal;

/** Usage-event message hx. */
public final class hx extends ke<hx, hx.a_2> {
  public static final hx h = new hx();
  public int b;
  public int c;
  public int d;
  public hw e;
  public hu f;
  public hv g;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<hx, a_2> {
    a_2(hx message) {
      super(message);
    }

    public a_2 a(b_2 type) {
      b();
      a.b = type.ordinal() + 1;
      a.a |= 0x1;
      return this;
    }

    public a_2 a(c_2 status) {
      b();
      a.c = status.ordinal() + 1;
      a.a |= 0x2;
      return this;
    }

    public a_2 a(int latencyMs) {
      b();
      a.d = latencyMs;
      a.a |= 0x4;
      return this;
    }
  }

  public static a_2 a() {
    return h.f();
  }

  public enum b_2 {
    GET_PHOTO, GET_PLACE_BY_ID, GET_AUTOCOMPLETE_PREDICTIONS, ESTIMATE_PLACES_BY_LOCATION
  }

  public enum c_2 {
    SUCCESS, INVALID, NETWORK_ERROR, TIMEOUT
  }
}
