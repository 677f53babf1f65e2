package com.google.android.libraries.places.internal;

import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.util.Clock;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class PlacesRequestHandler implements javax.inject.Provider {

    public final ew a;

    public final TaskManager b;

    public final k c;

    public final gz d;

    public final Clock e;

    public PlacesRequestHandler(
            ew client,
            TaskManager locationProvider,
            k wifiScanner,
            gz metrics,
            Clock clock) {
        this.a = client;
        this.b = locationProvider;
        this.c = wifiScanner;
        this.d = metrics;
        this.e = clock;
    }

    public Task<PhotoResult> fetchPhoto(PhotoRequest request) {
        try {
            Preconditions.checkNotNull(request, "Request must not be null.");
            long startTime = this.e.elapsedRealtime();
            // startTime is read before the call so the recorded duration covers the whole round
            // trip. The metrics step runs before the exception-mapping step, so metrics see the
            // unmapped task.
            return this.a.a(request).continueWithTask(task -> {
                if (!task.isCanceled()) {
                    long endTime = this.e.elapsedRealtime();
                    this.d.a(task, startTime, endTime);
                }
                return task;
            }).continueWithTask(task -> a(task));
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    public Task<PlaceResultHolder> fetchPlaceDetails(PlaceDetailsParams request) {
        try {
            Preconditions.checkNotNull(request, "Request must not be null.");
            long startTime = this.e.elapsedRealtime();
            return this.a.a(request).continueWithTask(task -> {
                if (!task.isCanceled()) {
                    long endTime = this.e.elapsedRealtime();
                    this.d.a(request, task, startTime, endTime);
                }
                return task;
            }).continueWithTask(task -> a(task));
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    public Task<PredictionList> fetchAutocompletePredictions(AutocompleteRequest request) {
        try {
            Preconditions.checkNotNull(request, "Request must not be null.");
            long startTime = this.e.elapsedRealtime();
            return this.a.a(request).continueWithTask(task -> {
                if (!task.isCanceled()) {
                    long endTime = this.e.elapsedRealtime();
                    this.d.a(request, task, startTime, endTime);
                }
                return task;
            }).continueWithTask(task -> a(task));
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    public Task<ResultList> fetchCurrentPlace(PlaceTypeList request) {
        try {
            Preconditions.checkNotNull(request, "Request must not be null.");
            long startTime = this.e.elapsedRealtime();
            // Starts at -1 and is set only when the location step runs, so metrics receive -1 if
            // that step never ran. An AtomicLong is used because lambdas can only capture
            // effectively final locals.
            AtomicLong locationTime = new AtomicLong(-1L);
            TaskManager locationProvider = this.b;
            com.google.android.gms.tasks.CancellationToken token = request.getLocation();
            return locationProvider.locationClient.getLastLocation().continueWithTask(new FreshLocationContinuation(locationProvider, token)).onSuccessTask((Location location) -> {
                locationTime.set(this.e.elapsedRealtime());
                ew client = this.a;
                k wifiScanner = this.c;
                ImmutableList<hh> wifiNetworks;
                List<ScanResult> scanResults;
                // ScanResult.timestamp exists only from API 17. When Wi-Fi is off, unavailable or
                // yields no scan list, the request goes ahead with ImmutableList.of() in place
                // of networks.
                if (Build.VERSION.SDK_INT >= 17 && wifiScanner.b != null && wifiScanner.b.isWifiEnabled()
                        && (scanResults = wifiScanner.b.getScanResults()) != null) {
                    List<hh> networks = new ArrayList<>();
                    // Read once and shared by every hh built in this pass.
                    WifiInfo connectionInfo = wifiScanner.b.getConnectionInfo();
                    // Keep only named scan results that are recent enough and not excluded.
                    for (ScanResult result : scanResults) {
                        boolean usable = false;
                        // A null entry or an empty SSID is skipped rather than throwing.
                        if (Build.VERSION.SDK_INT >= 17 && result != null && !TextUtils.isEmpty(result.SSID)) {
                            // ScanResult.timestamp is in microseconds since boot, so c.a() is
                            // scaled by 1000. For example, a reading of 10,000 becomes 10,000,000;
                            // a result stamped 4,000,000 is then 6,000,000 old, and that age is
                            // compared with k.a.
                            boolean stale = wifiScanner.c.elapsedRealtime() * 1000L - result.timestamp > k.a;
                            boolean excluded = jt.a(result.SSID);
                            if (!stale && !excluded) {
                                usable = true;
                            }
                        }
                        if (usable) {
                            networks.add(new hh(connectionInfo, result));
                        }
                    }
                    wifiNetworks = ImmutableList.copyOf(networks);
                } else {
                    wifiNetworks = ImmutableList.of();
                }
                return client.a(request, location, wifiNetworks);
            }).continueWithTask(task -> {
                if (!task.isCanceled()) {
                    long endTime = this.e.elapsedRealtime();
                    this.d.a(request, task, startTime, locationTime.get(), endTime);
                }
                return task;
            }).continueWithTask(task -> a(task));
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    /**
     * A null Intent or a missing "selected_place" extra fails the check instead of returning null.
     */
    public static PlaceData a(Intent data) {
        try {
            Preconditions.checkNotNull(data, "Intent must not be null.");
            PlaceData place = (PlaceData) data.getParcelableExtra("selected_place");
            Preconditions.checkArgument(place != null, "Intent expected to contain a Place, but doesn't.");
            return place;
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    public static Status b(Intent data) {
        try {
            Preconditions.checkNotNull(data, "Intent must not be null.");
            Status status = (Status) data.getParcelableExtra("status");
            Preconditions.checkArgument(status != null, "Intent expected to contain a Status, but doesn't.");
            return status;
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    // A failed task is replaced by one failing with the exception mapped through gz.
    public static <ResponseT extends PlacesResponse> Task<ResponseT> a(Task<ResponseT> task) {
        Exception exception = task.getException();
        return exception != null ? Tasks.forException(gz.a(exception)) : task;
    }

    /**
     * Always throws, so callers can never get a value from it.
     */
    @Override
    public final Object get() {
        throw new NoSuchMethodError();
    }
}
