package com.google.android.libraries.places.internal;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

/** A scanned Wi-Fi network. */
public class hh {
  public final String bssid;
  public final int level;

  public hh(WifiInfo connectionInfo, ScanResult result) {
    this.bssid = result.BSSID;
    this.level = result.level;
  }
}
