package com.google.android.libraries.places.internal;

/** Wi-Fi networks whose owners opted out of location use. */
public final class jt {
  private jt() {}

  public static boolean a(String ssid) {
    return ssid.endsWith("_nomap");
  }
}
