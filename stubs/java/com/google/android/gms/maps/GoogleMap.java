// Stand-in for Google Play services maps (not served here): a map with no tiles that keeps the
// markers and the camera it is given, shows each marker as a label placed by the camera on its
// surface (the fragment's view), and hands a tapped marker to its listener; unless the listener
// consumes it, the camera then centres on the marker, as the real map does.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<TextView> labels = new ArrayList<>();
    LatLng cameraTarget;
    float cameraZoom;
    OnMarkerClickListener markerClickListener;
    FrameLayout surface;

    GoogleMap() {
    }

    View surface(Context context) {
        surface = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                place();
            }
        };
        surface.setBackgroundColor(0xffe5e3df);
        labels.clear();
        for (Marker marker : markers) {
            label(marker);
        }
        return surface;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        label(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        // The zoom is kept exactly as given; the real map clamps it to its minimum and maximum
        // zoom levels.
        cameraZoom = update.zoom;
        place();
    }

    public void animateCamera(CameraUpdate update) {
        // This stub jumps to the new camera at once; the real map animates the move over time.
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void label(final Marker marker) {
        if (surface == null) {
            return;
        }
        TextView label = new TextView(surface.getContext());
        label.setText(marker.getTitle() == null ? "\u25cf" : "\u25bc " + marker.getTitle());
        label.setTextColor(Color.HSVToColor(new float[] {marker.getHue(), 1, 0.9f}));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraZoom));
                }
            }
        });
        labels.add(label);
        surface.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        place();
    }

    /** Web Mercator around the camera: 256 dp for the whole world at zoom 0. */
    private void place() {
        if (surface == null || cameraTarget == null) {
            return;
        }
        double scale = 256 * Math.pow(2, cameraZoom) / 360 * surface.getResources().getDisplayMetrics().density;
        for (int i = 0; i < labels.size(); i++) {
            TextView label = labels.get(i);
            LatLng p = markers.get(i).getPosition();
            // Longitudes are not wrapped here. A marker across the 180° meridian from the camera
            // is placed a whole world-width away, where the real map shows the nearer copy.
            label.setTranslationX((float) ((p.longitude - cameraTarget.longitude) * scale + (surface.getWidth() - label.getWidth()) / 2.0));
            label.setTranslationY((float) ((mercator(cameraTarget.latitude) - mercator(p.latitude)) * scale
                    + surface.getHeight() / 2.0 - label.getHeight()));
        }
    }

    private static double mercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }
}
