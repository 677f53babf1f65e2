/*
 * Location callback that completes a task source with the newest location of a delivered batch.
 */
package com.google.android.libraries.places.internal;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Completes the lookup with the first fresh location. */
final class FreshLocationCallback extends LocationCallback {
  private final TaskCompletionSource<Location> completionSource;

  FreshLocationCallback(TaskCompletionSource<Location> completionSource) {
    this.completionSource = completionSource;
  }

  @Override
  public void onLocationResult(LocationResult result) {
    // trySetResult does nothing once the task has completed or failed. Later batches, or one
    // arriving after a timeout or failure, leave the first outcome in place.
    completionSource.trySetResult(result.getLastLocation());
  }
}
