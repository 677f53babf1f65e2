package com.google.android.libraries.places.internal;

/** Usage-event message il. */
public final class il extends ke<il, il.a_2> {
  public static final il o = new il();
  public int b;
  public hr c;
  public iz e;
  public iv g;
  public is h;
  public hx j;
  public boolean k;
  public String l;
  public String m;
  public int n;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<il, a_2> {
    a_2(il message) {
      super(message);
    }

    public a_2 a(b_2 type) {
      b();
      a.b = type.ordinal() + 1;
      a.a |= 0x2;
      return this;
    }

    public a_2 a(iz request) {
      b();
      a.e = request;
      a.a |= 0x100;
      return this;
    }

    public a_2 a(String sessionToken) {
      b();
      a.l = sessionToken;
      a.a |= 0x2000000;
      return this;
    }
  }

  public enum b_2 {
    PLACES_QUERY, PLACE_PHOTO_QUERY, GET_CURRENT_PLACE, NETWORK_REQUEST_EVENT
  }

  public enum c_2 {
    UNKNOWN_SOURCE, PROGRAMMATIC_API, AUTOCOMPLETE_WIDGET;

    public final int d = ordinal();
  }
}
