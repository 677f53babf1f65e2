package com.google.android.libraries.places.internal;

final class LocationUpdateCleanupListener
	implements com.google.android.gms.tasks.OnCompleteListener
{
	private final com.google.android.gms.location.LocationCallback b;
	private final com.google.android.gms.tasks.TaskCompletionSource c;
	private final TaskManager a;

	LocationUpdateCleanupListener(TaskManager taskManager, com.google.android.gms.location.LocationCallback locationClient, com.google.android.gms.tasks.TaskCompletionSource taskSource)
	{
		this.a = taskManager;
		this.b = locationClient;
		this.c = taskSource;
	}

	@Override
	public final void onComplete(com.google.android.gms.tasks.Task task)
	{
		TaskManager taskManager = this.a;
		com.google.android.gms.location.LocationCallback locationClient = this.b;
		com.google.android.gms.tasks.TaskCompletionSource taskSource = this.c;
		taskManager.locationClient.removeLocationUpdates(locationClient);
		taskManager.timeoutScheduler.cancelTimeout(taskSource);
	}
}
