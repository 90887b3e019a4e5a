// Stand-in for the Facebook SDK's app events (not sent anywhere here): the app's activation is
// taken once the SDK is initialised.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
    }
}
