/*
 * Static helper with a private constructor. Each call asks LocationServices for the fused location
 * client of the given context and keeps nothing.
 */
package com.google.android.libraries.places.internal;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

/** Provides the fused location client. */
final class ContextHolder {
  private ContextHolder() {}

  static FusedLocationProviderClient getLocationClient(Context context) {
    return LocationServices.getFusedLocationProviderClient(context);
  }
}
