/*
 * Runs when the location task completes, whether by result, failure or cancellation, and undoes
 * the lookup's setup. It removes the location-update callback from the task manager's location
 * client. It then cancels the timeout pending for the same task source.
 */
package com.google.android.libraries.places.internal;

final class LocationUpdateCleanupListener
	implements com.google.android.gms.tasks.OnCompleteListener
{
	private final com.google.android.gms.location.LocationCallback locationCallback;
	private final com.google.android.gms.tasks.TaskCompletionSource taskSource;
	private final TaskManager taskManager;

	LocationUpdateCleanupListener(TaskManager taskManager, com.google.android.gms.location.LocationCallback locationCallback, com.google.android.gms.tasks.TaskCompletionSource taskSource)
	{
		this.taskManager = taskManager;
		this.locationCallback = locationCallback;
		this.taskSource = taskSource;
	}

	@Override
	public final void onComplete(com.google.android.gms.tasks.Task task)
	{
		// Location updates stop once the lookup has an outcome. Both steps run for every outcome,
		// since onComplete ignores the task's result.
		taskManager.locationClient.removeLocationUpdates(locationCallback);
		taskManager.timeoutScheduler.cancelTimeout(taskSource);
	}
}
