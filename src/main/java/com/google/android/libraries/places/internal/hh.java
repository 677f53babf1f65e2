package com.google.android.libraries.places.internal;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

/** A scanned Wi-Fi network; connected when it is the network of the connection info. */
public class hh {
  public final String bssid;
  public final int level;
  public final boolean connected;

  public hh(WifiInfo connectionInfo, ScanResult result) {
    this.bssid = result.BSSID;
    this.level = result.level;
    this.connected = connectionInfo != null && result.BSSID != null && result.BSSID.equals(connectionInfo.getBSSID());
  }
}
