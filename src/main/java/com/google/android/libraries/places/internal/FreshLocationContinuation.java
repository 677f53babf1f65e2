/*
 * Chained after a last-known-location task, it either passes that task through or replaces it with
 * a task fed by one new location fix. A fresh enough result returns the same task. Otherwise it
 * registers a single-update request on the main looper, arms a timeout, and hooks failure and
 * completion listeners that all share one completion source.
 */
package com.google.android.libraries.places.internal;

import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.LocationRequest;

/**
 * Continuation that passes on a last known location that is still fresh, and otherwise requests a
 * fresh location update.
 */
public final class FreshLocationContinuation
  implements com.google.android.gms.tasks.Continuation<Location, com.google.android.gms.tasks.Task<Location>>
{
  private final TaskManager helper;
  private final com.google.android.gms.tasks.CancellationToken callback;
  
  public FreshLocationContinuation(TaskManager helper, com.google.android.gms.tasks.CancellationToken callback)
  {
    this.helper = helper;
    this.callback = callback;
  }
  
  @Override
  public final com.google.android.gms.tasks.Task<Location> then(com.google.android.gms.tasks.Task<Location> task)
  {
    TaskManager taskManager = helper;
    com.google.android.gms.tasks.CancellationToken cancellationToken = callback;
    if (task.isSuccessful())
    {
      Location result = task.getResult();
      // Below API 17 a location has no elapsed-realtime stamp, so any non-null location is kept;
      // from API 17 on it is kept only if its age is within maxLocationAgeNanos.
      if (result != null && (Build.VERSION.SDK_INT < 17
          || SystemClock.elapsedRealtimeNanos() - result.getElapsedRealtimeNanos() <= TaskManager.maxLocationAgeNanos)) {
        return task;
      }
    }
    com.google.android.gms.tasks.TaskCompletionSource<Location> completionSource;
    // Binding the source to the token lets a cancel end the returned task.
    if (cancellationToken != null) {
      completionSource = new com.google.android.gms.tasks.TaskCompletionSource<>(cancellationToken);
    } else {
      completionSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
    }
    LocationRequest locationRequest = LocationRequest.create().setPriority(100).setExpirationDuration(TaskManager.locationTimeout).setInterval(TaskManager.updateInterval).setFastestInterval(10L).setNumUpdates(1);
    FreshLocationCallback locationCallback = new FreshLocationCallback(completionSource);
    Looper mainLooper = Looper.getMainLooper();
    taskManager.locationClient.requestLocationUpdates(locationRequest, locationCallback, mainLooper).addOnFailureListener(new LocationUpdateFailureListener(taskManager, completionSource));
    taskManager.timeoutScheduler.scheduleTimeout(completionSource, TaskManager.locationTimeout, "Location timeout.");
    // Whichever way the task ends, by a fix, a failed request, the timeout or a cancel, this
    // listener runs with the callback and source it was given.
    completionSource.getTask().addOnCompleteListener(new LocationUpdateCleanupListener(taskManager, locationCallback, completionSource));
    return completionSource.getTask();
  }
}
