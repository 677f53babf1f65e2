// Stands in for Play services location's FusedLocationProviderClient: reads and follows Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    interface Sink {
        void deliver(Location location);
    }

    private static final Map<Object, android.location.LocationListener> followed = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(last());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        follow(request, callback, looper, location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        stop(callback);
        return Tasks.forResult(null);
    }

    Location last() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Takes the newest last-known fix among enabled providers, rather than a fused
            // estimate.
            if (location != null && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) newest = location;
        }
        return newest;
    }

    void follow(final LocationRequest request, final Object key, Looper looper, final Sink sink) {
        stop(key);
        android.location.LocationListener listener = new android.location.LocationListener() {
            int count;

            @Override
            public void onLocationChanged(Location location) {
                // Only the request's update count is honoured here.
                if (++count >= request.numUpdates) stop(key);
                if (count <= request.numUpdates) sink.deliver(location);
            }
        };
        synchronized (followed) {
            followed.put(key, listener);
        }
        for (String provider : manager.getProviders(true))
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) manager.requestLocationUpdates(provider, 0, 0f, listener, looper);
    }

    void stop(Object key) {
        android.location.LocationListener listener;
        synchronized (followed) {
            listener = followed.remove(key);
        }
        if (listener != null) manager.removeUpdates(listener);
    }
}
