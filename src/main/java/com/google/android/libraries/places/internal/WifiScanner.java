package com.google.android.libraries.places.internal;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.android.gms.common.util.Clock;

/** Wi-Fi scan source of the current-place lookup. */
public class WifiScanner {
  /** Maximum scan age in microseconds (60 s). */
  public static final long MAX_SCAN_AGE_MICROS = 60_000_000L;

  public final WifiManager wifiManager;
  public final Clock clock;

  public WifiScanner(Context context, Clock clock) {
    this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    this.clock = clock;
  }
}
