// Stand-in for the Facebook SDK (facebook-core needs a real app id and sends the app's events to
// Facebook's servers, neither of which can be had here): it only records that it was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
