// Stand-in for Google Play services maps (not served here): the callback the map fragment calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
