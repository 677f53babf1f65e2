package com.google.android.libraries.places.internal;

final class h
	implements com.google.android.gms.h.e
{
	private final com.google.android.gms.location.d b;
	private final com.google.android.gms.h.l c;
	private final e a;

	h(e taskManager, com.google.android.gms.location.d locationClient, com.google.android.gms.h.l taskSource)
	{
		this.a = taskManager;
		this.b = locationClient;
		this.c = taskSource;
	}

	@Override
	public final void onComplete(com.google.android.gms.h.k task)
	{
		e taskManager = this.a;
		com.google.android.gms.location.d locationClient = this.b;
		com.google.android.gms.h.l taskSource = this.c;
		taskManager.d.a(locationClient);
		taskManager.e.a(taskSource);
	}
}
