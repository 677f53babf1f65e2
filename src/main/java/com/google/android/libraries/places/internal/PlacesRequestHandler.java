/*
 * Runs each Places call through one wrapper: it reads the clock, starts the PlacesWebClient call,
 * logs the outcome to UsageLogger unless the task was canceled, and then maps any failure to an
 * ApiException with withApiException. The current-place call adds two steps before the web call.
 * It first gets a location through the TaskManager's FusedLocationProviderClient and
 * FreshLocationContinuation, then gathers recent Wi-Fi scan results. Exceptions thrown
 * synchronously while a call is being set up go to ErrorReporter and are rethrown; failures inside
 * the task chain fail the returned task instead. Two static helpers read a selected place or a
 * Status back from an Intent.
 */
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

    /**
     * Makes the network calls; each of the four fetch methods hands its request to it.
     */
    public final PlacesWebClient client;

    /**
     * Only its locationClient is read here; the TaskManager itself is passed to
     * FreshLocationContinuation.
     */
    public final TaskManager locationProvider;

    /**
     * Its wifiManager may be null, and then current-place requests go out with no networks; its
     * clock is used to date scan results.
     */
    public final WifiScanner wifiScanner;

    public final UsageLogger metrics;

    /**
     * Source of every start, location and end time passed to the logger; the readings are only
     * compared with each other.
     */
    public final Clock clock;

    public PlacesRequestHandler(
            PlacesWebClient client,
            TaskManager locationProvider,
            WifiScanner wifiScanner,
            UsageLogger metrics,
            Clock clock) {
        this.client = client;
        this.locationProvider = locationProvider;
        this.wifiScanner = wifiScanner;
        this.metrics = metrics;
        this.clock = clock;
    }

    /**
     * Times and logs a photo download. The logging continuation returns the same task it was
     * given, so callers get the client's result or failure, changed only by the exception mapping.
     */
    public Task<PhotoResult> fetchPhoto(PhotoRequest request) {
        try {
            Preconditions.checkNotNull(request, "Request must not be null.");
            // Read before the client call so the logged latency covers the whole request.
            long startTime = this.clock.elapsedRealtime();
            return this.client.fetchPhoto(request).continueWithTask(task -> {
                // A canceled task has no exception, and UsageLogger.networkStatus maps the
                // exception of any unsuccessful task, so canceled tasks are not logged.
                if (!task.isCanceled()) {
                    long endTime = this.clock.elapsedRealtime();
                    this.metrics.logPhoto(task, startTime, endTime);
                }
                return task;
            }).continueWithTask(task -> withApiException(task));
        } catch (Error | RuntimeException error) {
            // Only failures while the chain is being built land here, such as the
            // NullPointerException from checkNotNull on a null request; the error is reported and
            // rethrown unchanged.
            ErrorReporter.report(error);
            throw error;
        }
    }

    /**
     * Same pattern as fetchPhoto, but the logger also gets the request so it can record its place
     * fields and session token.
     */
    public Task<PlaceResultHolder> fetchPlaceDetails(PlaceDetailsParams request) {
        try {
            Preconditions.checkNotNull(request, "Request must not be null.");
            long startTime = this.clock.elapsedRealtime();
            return this.client.fetchPlace(request).continueWithTask(task -> {
                if (!task.isCanceled()) {
                    long endTime = this.clock.elapsedRealtime();
                    this.metrics.logFetchPlace(request, task, startTime, endTime);
                }
                return task;
            }).continueWithTask(task -> withApiException(task));
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    /**
     * Same pattern; the logged prediction count comes from the PredictionList of a successful
     * task.
     */
    public Task<PredictionList> fetchAutocompletePredictions(AutocompleteRequest request) {
        try {
            Preconditions.checkNotNull(request, "Request must not be null.");
            long startTime = this.clock.elapsedRealtime();
            return this.client.findAutocompletePredictions(request).continueWithTask(task -> {
                if (!task.isCanceled()) {
                    long endTime = this.clock.elapsedRealtime();
                    this.metrics.logAutocomplete(request, task, startTime, endTime);
                }
                return task;
            }).continueWithTask(task -> withApiException(task));
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    /**
     * Location, then Wi-Fi scan, then the web call, all in one task chain. A failure at any stage
     * skips the later stages and still reaches the logging and mapping steps.
     */
    public Task<ResultList> fetchCurrentPlace(PlaceTypeList request) {
        try {
            Preconditions.checkNotNull(request, "Request must not be null.");
            long startTime = this.clock.elapsedRealtime();
            // Stays -1 unless a location was obtained, and logCurrentPlace treats -1 as meaning no
            // estimate request was made. The lambdas need a mutable holder because captured locals
            // must be effectively final. Example: if the location task fails, the onSuccessTask
            // step never runs, -1 is passed on, and only the client event is logged.
            AtomicLong locationTime = new AtomicLong(-1L);
            // The request's cancellation token goes to the location step together with the
            // TaskManager.
            com.google.android.gms.tasks.CancellationToken token = request.getLocation();
            // onSuccessTask runs only once a Location has been produced; a failed or canceled
            // location task passes straight to the logging continuation.
            return locationProvider.locationClient.getLastLocation().continueWithTask(new FreshLocationContinuation(locationProvider, token)).onSuccessTask((Location location) -> {
                // Start of the estimate request; logCurrentPlace measures the network latency from
                // here, not from startTime.
                locationTime.set(this.clock.elapsedRealtime());
                ImmutableList<WifiNetwork> wifiNetworks;
                List<ScanResult> scanResults;
                // ScanResult.timestamp exists only from API 17. When Wi-Fi is off, unavailable or
                // yields no scan list, the request goes ahead with ImmutableList.of() in place
                // of networks.
                if (Build.VERSION.SDK_INT >= 17 && wifiScanner.wifiManager != null && wifiScanner.wifiManager.isWifiEnabled()
                        && (scanResults = wifiScanner.wifiManager.getScanResults()) != null) {
                    List<WifiNetwork> networks = new ArrayList<>();
                    // Read once and shared by every WifiNetwork built in this pass.
                    WifiInfo connectionInfo = wifiScanner.wifiManager.getConnectionInfo();
                    // Keep only named scan results that are recent enough and not excluded.
                    for (ScanResult result : scanResults) {
                        boolean usable = false;
                        if (Build.VERSION.SDK_INT >= 17 && result != null && !TextUtils.isEmpty(result.SSID)) {
                            // ScanResult.timestamp is in microseconds since boot, so the clock reading
                            // is scaled by 1000. For example, a reading of 10,000 becomes 10,000,000;
                            // a result stamped 4,000,000 is then 6,000,000 old, and that age is
                            // compared with WifiScanner.MAX_SCAN_AGE_MICROS.
                            boolean stale = wifiScanner.clock.elapsedRealtime() * 1000L - result.timestamp > WifiScanner.MAX_SCAN_AGE_MICROS;
                            boolean excluded = WifiOptOut.isOptedOut(result.SSID);
                            if (!stale && !excluded) {
                                usable = true;
                            }
                        }
                        if (usable) {
                            networks.add(new WifiNetwork(connectionInfo, result));
                        }
                    }
                    // Copied into an ImmutableList before it is handed to the client.
                    wifiNetworks = ImmutableList.copyOf(networks);
                } else {
                    wifiNetworks = ImmutableList.of();
                }
                // This task becomes the result of the step, so a web failure flows on to the
                // logging and mapping steps below.
                return client.findCurrentPlace(request, location, wifiNetworks);
            }).continueWithTask(task -> {
                // Two start times are passed: startTime for the whole call and locationTime for
                // the web part alone.
                if (!task.isCanceled()) {
                    long endTime = this.clock.elapsedRealtime();
                    this.metrics.logCurrentPlace(request, task, startTime, locationTime.get(), endTime);
                }
                return task;
            }).continueWithTask(task -> withApiException(task));
        } catch (Error | RuntimeException error) {
            ErrorReporter.report(error);
            throw error;
        }
    }

    /**
     * Reads the PlaceData stored in an Intent under the selected_place key. A missing extra fails
     * checkArgument with IllegalArgumentException, and an extra of another type fails the cast;
     * both are reported and then rethrown.
     */
    public static PlaceData placeFromIntent(Intent data) {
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

    /**
     * Same contract as placeFromIntent, for the Status stored under the status key.
     */
    public static Status statusFromIntent(Intent data) {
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

    // A failed task is replaced by one failing with the exception mapped through UsageLogger.toApiException.
    public static <ResponseT extends PlacesResponse> Task<ResponseT> withApiException(Task<ResponseT> task) {
        Exception exception = task.getException();
        // Successful and canceled tasks have no exception, so they pass through as the same task
        // object.
        return exception != null ? Tasks.forException(UsageLogger.toApiException(exception)) : task;
    }

    @Override
    public final Object get() {
        // Any call throws NoSuchMethodError; instances are built through the constructor.
        throw new NoSuchMethodError();
    }
}
