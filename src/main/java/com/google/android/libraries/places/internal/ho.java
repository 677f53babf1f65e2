package com.google.android.libraries.places.internal;

/** Holder of the usage-event envelope a_2 that tags an event with its log source. */
public final class ho {
  private ho() {}

  public static final class a_2 extends ke<ho.a_2, ho.a_2.a_3> {
    public static final ho.a_2 d = new ho.a_2();
    public int b;
    public il c;

    @Override
    public a_3 f() {
      return new a_3(this);
    }

    public static final class a_3 extends ke.a_2<ho.a_2, a_3> {
      a_3(ho.a_2 message) {
        super(message);
      }
    }

    public enum b_2 {
      PLACES;

      public final int b = ordinal() + 1;
    }
  }
}
