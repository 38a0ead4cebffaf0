// Stand-in for the Google Play services maps library, which can't be had here (the only served
// version is built on androidx). No map is drawn: the map keeps its markers and camera as state.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of one SupportMapFragment. It keeps its markers and camera position; layer switches are
 * only kept.
 */
public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable onChange;
    private CameraPosition cameraPosition;
    private boolean buildingsEnabled;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;

    /** onChange runs after a marker is added or the camera moves. */
    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    /** Places a marker and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        onChange.run();
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The markers added so far, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The last camera move, or null before any. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
