package com.google.android.libraries.places.internal;

import com.google.android.gms.location.FusedLocationProviderClient;

/** Location source and timeouts of the current-place lookup. */
public class TaskManager {
  /** A last known location older than this (60 s) is not used. */
  static final long maxLocationAgeNanos = 60_000_000_000L;
  static final long locationTimeout = 10_000L;
  static final long updateInterval = 100L;

  public final FusedLocationProviderClient locationClient;
  public final PlaceClient timeoutScheduler;

  public TaskManager(FusedLocationProviderClient locationClient, PlaceClient timeoutScheduler) {
    this.locationClient = locationClient;
    this.timeoutScheduler = timeoutScheduler;
  }
}
