// Stand-in for the Google Play services Maps SDK (com.google.android.gms), which no registry serves
// for support-v4 screens. Only what the app uses is here.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map of a SupportMapFragment. Its view shows where the camera looks and the titles of the
 * markers. The my-location layer takes the device's location from the system property
 * moweather.location ("latitude,longitude,...", as the AMap stand-in reads it) and, when enabled,
 * centres the camera there at zoom 11.
 */
public class GoogleMap {

    /** Told when a camera animation ends. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private TextView view;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The SDK's my-location layer leaves the camera where it is.
        String[] device = System.getProperty("moweather.location", "").split(",");
        if (enabled && device.length >= 2) {
            try {
                camera = new CameraPosition(new LatLng(Double.parseDouble(device[0].trim()),
                        Double.parseDouble(device[1].trim())), 11, 0, 0);
                show();
            } catch (NumberFormatException e) {
                // no device location: the camera stays
            }
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addMarker(MarkerOptions options) {
        // The SDK's addMarker returns the Marker; this returns nothing.
        markers.add(options);
        show();
    }

    /** Moves the camera at once; the callback hears the end of the move. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored and onFinish runs at once; the SDK animates over durationMs first.
        camera = update.position;
        show();
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Takes the fragment's view, which shows the map. */
    void attach(TextView mapView) {
        view = mapView;
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder(String.format(Locale.US, "%.3f, %.3f", camera.target.latitude, camera.target.longitude));
        for (MarkerOptions marker : markers) {
            text.append('\n').append(marker.getTitle());
        }
        view.setText(text);
    }
}
