// Stand-in for Google Play services (not served here): an API client that only tracks whether it
// is connected.
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {
    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        // This stub connects at once and never fails. In Play services, connect() returns before
        // the connection exists, and isConnected() stays false until it succeeds.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
