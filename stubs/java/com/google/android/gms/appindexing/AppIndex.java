// Stand-in for Google app indexing (not served here): start and end of a viewed page, kept only
// while the client is connected; nothing is sent anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public final class AppIndex {
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        /** The actions started and not yet ended: the pages indexed as being viewed. */
        public final Set<Action> started = new HashSet<>();

        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                started.add(action);
            }
        }

        public void end(GoogleApiClient client, Action action) {
            started.remove(action);
        }
    }
}
