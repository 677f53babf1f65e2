package com.google.android.libraries.places.internal;

/** Wi-Fi networks whose owners opted out of location use. */
public final class WifiOptOut {
  private WifiOptOut() {}

  public static boolean isOptedOut(String ssid) {
    return ssid.endsWith("_nomap");
  }
}
