// Stand-in for Google Play services maps (not served here): a marker placed on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    final LatLng position;
    final String title;
    final float hue;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        hue = options.icon == null ? 0 : options.icon.hue;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The colour of its default icon (red unless given); only the map stand-in reads it. */
    public float getHue() {
        return hue;
    }
}
