// Stand-in for the Facebook SDK's app events (not sent anywhere here): counts the app's
// activations once the SDK is initialised.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {
    private static int activations;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
        activations++;
    }
}
