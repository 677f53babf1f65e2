/*
 * Holds the BSSID and signal level taken from a single Wi-Fi scan result, fixed once constructed.
 */
package com.google.android.libraries.places.internal;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

/** A scanned Wi-Fi network. */
public class WifiNetwork {
  public final String bssid;
  public final int level;

  public WifiNetwork(WifiInfo connectionInfo, ScanResult result) {
    this.bssid = result.BSSID;
    this.level = result.level;
  }
}
