package com.google.android.libraries.places.internal;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.android.gms.common.util.Clock;

/** Wi-Fi scan source of the current-place lookup. */
public class k {
  /** Maximum scan age in microseconds (60 s). */
  public static final long a = 60_000_000L;

  public final WifiManager b;
  public final Clock c;

  public k(Context context, Clock clock) {
    this.b = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    this.c = clock;
  }
}
