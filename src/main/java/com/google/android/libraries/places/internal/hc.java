package com.google.android.libraries.places.internal;

import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.h.n;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class hc implements nh {

    public final ew a;

    public final e b;

    public final k c;

    public final gz d;

    public final a_2 e;

    public hc(
            ew client,
            e locationProvider,
            k wifiScanner,
            gz metrics,
            a_2 clock) {
        this.a = client;
        this.b = locationProvider;
        this.c = wifiScanner;
        this.d = metrics;
        this.e = clock;
    }

    public com.google.android.gms.h.k<dz> a(dx request) {
        try {
            com.google.a.a.g.a(request, "Request must not be null.");
            long startTime = this.e.a();
            // startTime is read before the call so the recorded duration covers the whole round
            // trip. The metrics step runs before the exception-mapping step, so metrics see the
            // unmapped task.
            return this.a.a(request).b(task -> {
                if (!task.c()) {
                    long endTime = this.e.a();
                    this.d.a(task, startTime, endTime);
                }
                return task;
            }).b(task -> a(task));
        } catch (Error | RuntimeException error) {
            en.a(error);
            throw error;
        }
    }

    public com.google.android.gms.h.k<ec> a(ea request) {
        try {
            com.google.a.a.g.a(request, "Request must not be null.");
            long startTime = this.e.a();
            return this.a.a(request).b(task -> {
                if (!task.c()) {
                    long endTime = this.e.a();
                    this.d.a(request, task, startTime, endTime);
                }
                return task;
            }).b(task -> a(task));
        } catch (Error | RuntimeException error) {
            en.a(error);
            throw error;
        }
    }

    public com.google.android.gms.h.k<ef> a(ed request) {
        try {
            com.google.a.a.g.a(request, "Request must not be null.");
            long startTime = this.e.a();
            return this.a.a(request).b(task -> {
                if (!task.c()) {
                    long endTime = this.e.a();
                    this.d.a(request, task, startTime, endTime);
                }
                return task;
            }).b(task -> a(task));
        } catch (Error | RuntimeException error) {
            en.a(error);
            throw error;
        }
    }

    public com.google.android.gms.h.k<ei> a(eg request) {
        try {
            com.google.a.a.g.a(request, "Request must not be null.");
            long startTime = this.e.a();
            // Starts at -1 and is set only when the location step runs, so metrics receive -1 if
            // that step never ran. An AtomicLong is used because lambdas can only capture
            // effectively final locals.
            AtomicLong locationTime = new AtomicLong(-1L);
            e locationProvider = this.b;
            com.google.android.gms.h.a_2 token = request.a();
            return locationProvider.d.h().b(new f(locationProvider, token)).a((Location location) -> {
                locationTime.set(this.e.a());
                ew client = this.a;
                k wifiScanner = this.c;
                com.google.a.b.k wifiNetworks;
                List<ScanResult> scanResults;
                // ScanResult.timestamp exists only from API 17. When Wi-Fi is off, unavailable or
                // yields no scan list, the request goes ahead with com.google.a.b.k.d() in place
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
                            boolean stale = wifiScanner.c.a() * 1000L - result.timestamp > k.a;
                            boolean excluded = jt.a(result.SSID);
                            if (!stale && !excluded) {
                                usable = true;
                            }
                        }
                        if (usable) {
                            networks.add(new hh(connectionInfo, result));
                        }
                    }
                    wifiNetworks = com.google.a.b.k.a(networks);
                } else {
                    wifiNetworks = com.google.a.b.k.d();
                }
                return client.a(request, location, wifiNetworks);
            }).b(task -> {
                if (!task.c()) {
                    long endTime = this.e.a();
                    this.d.a(request, task, startTime, locationTime.get(), endTime);
                }
                return task;
            }).b(task -> a(task));
        } catch (Error | RuntimeException error) {
            en.a(error);
            throw error;
        }
    }

    /**
     * A null Intent or a missing "selected_place" extra fails the check instead of returning null.
     */
    public static db a(Intent data) {
        try {
            com.google.a.a.g.a(data, "Intent must not be null.");
            db place = (db) data.getParcelableExtra("selected_place");
            com.google.a.a.g.a(place != null, "Intent expected to contain a Place, but doesn't.");
            return place;
        } catch (Error | RuntimeException error) {
            en.a(error);
            throw error;
        }
    }

    public static Status b(Intent data) {
        try {
            com.google.a.a.g.a(data, "Intent must not be null.");
            Status status = (Status) data.getParcelableExtra("status");
            com.google.a.a.g.a(status != null, "Intent expected to contain a Status, but doesn't.");
            return status;
        } catch (Error | RuntimeException error) {
            en.a(error);
            throw error;
        }
    }

    // A failed task is replaced by one failing with the exception mapped through l.
    public static <ResponseT extends aw> com.google.android.gms.h.k<ResponseT> a(com.google.android.gms.h.k<ResponseT> task) {
        Exception exception = task.e();
        return exception != null ? n.a(l.a(exception)) : task;
    }

    /**
     * Always throws, so callers can never get a value from it.
     */
    @Override
    public final Object b() {
        throw new NoSuchMethodError();
    }
}
