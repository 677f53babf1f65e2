package com.google.android.libraries.places.internal;

/** A request carrying its cancellation token. */
public interface PlacesRequest {
  com.google.android.gms.tasks.CancellationToken getLocation();
}
