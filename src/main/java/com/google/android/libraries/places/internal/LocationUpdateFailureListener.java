/*
 * Handles a failed request for location updates: it cancels the timeout pending for the task
 * source, then fails that source with the same exception.
 */
package com.google.android.libraries.places.internal;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Fails the lookup when location updates cannot be requested. */
final class LocationUpdateFailureListener implements OnFailureListener {
  private final TaskManager taskManager;
  private final TaskCompletionSource<?> completionSource;

  LocationUpdateFailureListener(TaskManager taskManager, TaskCompletionSource<?> completionSource) {
    this.taskManager = taskManager;
    this.completionSource = completionSource;
  }

  @Override
  public void onFailure(Exception e) {
    // The timeout is cancelled first so it cannot also complete the task. trySetException does
    // nothing if the task has already finished.
    taskManager.timeoutScheduler.cancelTimeout(completionSource);
    completionSource.trySetException(e);
  }
}
