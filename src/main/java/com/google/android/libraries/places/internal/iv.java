package com.google.android.libraries.places.internal;

/** Usage-event message iv. */
public final class iv extends ke<iv, iv.a_2> {
  public static final iv c = new iv();
  public int b;

  @Override
  public a_2 f() {
    return new a_2(this);
  }

  public static final class a_2 extends ke.a_2<iv, a_2> {
    a_2(iv message) {
      super(message);
    }
  }

  public enum b_2 {
    PHOTO_IMAGE;

    public final int b = ordinal() + 1;
  }
}
