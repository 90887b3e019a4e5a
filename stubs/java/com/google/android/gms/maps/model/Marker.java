// Stand-in for Google Play services maps (not served here): a marker placed on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    final LatLng position;
    final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }
}
