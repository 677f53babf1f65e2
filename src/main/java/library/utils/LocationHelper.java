/*
 * Wraps a GoogleApiClient with the fused location API and forwards its events to one listener.
 * Callers set the listener, then call connect. On connection the listener first hears of the
 * connect, then of the last known fix if one exists. After that, each update arrives twice, once
 * as a Location and once as a LatLng.
 */
package library.utils;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/** Fused location over a GoogleApiClient: reports the last location on connect, then periodic updates. */
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Callback set the helper drives; every method is called on the single listener passed to
     * setListener.
     */
    public interface LocationHelperListener {
        void onLocationConnected(Bundle bundle);

        void onLocationUpdated(LatLng latLng);

        void onLastLocationReceived(Location location);

        void onLocationReceived(Location location);
    }

    private final GoogleApiClient apiClient;
    private LocationHelperListener listener;

    public LocationHelper(Activity activity, Activity context) {
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    /**
     * Must run before connect, because onConnected and onLocationChanged call the listener without
     * a null check.
     */
    public void setListener(LocationHelperListener listener) {
        this.listener = listener;
    }

    public void connect() {
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        listener.onLocationConnected(bundle);
        // The last location can be null when no fix is cached yet, so it is reported only when
        // present.
        Location last = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (last != null) listener.onLastLocationReceived(last);
        // Asks for high-accuracy updates every 5000 ms and also caps the fastest rate at 5000 ms,
        // so updates come no more than once every five seconds.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(5000).setFastestInterval(5000), this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationReceived(location);
        listener.onLocationUpdated(new LatLng(location.getLatitude(), location.getLongitude()));
    }
}
