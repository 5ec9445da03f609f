// Stand-in for Google Play services (not available here): connecting always succeeds; onConnected
// runs on the main thread after connect().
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

    private final Context context;
    private final List<Api> apis;
    private final ConnectionCallbacks callbacks;
    private boolean conectando = false;
    private boolean conectado = false;

    private GoogleApiClient(Builder b) {
        context = b.context;
        apis = b.apis;
        callbacks = b.callbacks;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return conectado;
    }

    public boolean hasConnectedApi(Api api) {
        return conectado && apis.contains(api);
    }

    public void connect() {
        if (conectado || conectando) return;
        conectando = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!conectando) return;
                conectando = false;
                conectado = true;
                if (callbacks != null) callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        conectando = false;
        conectado = false;
    }

    public static class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Each call replaces the earlier listener in this stub, so only the last one gets
            // onConnected; Play services keeps every listener added to the builder.
            this.callbacks = callbacks;
            return this;
        }

        /** Kept for the caller's sake: the stand-in never fails to connect. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
