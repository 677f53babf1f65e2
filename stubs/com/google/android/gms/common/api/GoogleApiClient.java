// Stands in for Play services base's GoogleApiClient: connects at once (on the main looper) to the services added.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder builder;
    private boolean connecting, connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public Context getContext() {
        return builder.context;
    }

    public void connect() {
        if (connecting || connected) return;
        connecting = true;
        // No Play services check happens: on the next main-looper turn each added Api is asked in
        // order, stopping at the first failure, and a disconnect before then cancels the attempt.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return;
            connecting = false;
            ConnectionResult result = ConnectionResult.RESULT_SUCCESS;
            for (Api<?> api : builder.apis) if (result.isSuccess()) result = api.connect();
            connected = result.isSuccess();
            if (connected) for (ConnectionCallbacks callbacks : builder.callbacks) callbacks.onConnected(null);
            else for (OnConnectionFailedListener listener : builder.failedListeners) listener.onConnectionFailed(result);
        });
    }

    public void disconnect() {
        connecting = connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        /**
         * The options are dropped, unlike the real builder, which hands them to the service.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return addApi(api);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The scope is ignored here, so no extra permission is ever requested.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
