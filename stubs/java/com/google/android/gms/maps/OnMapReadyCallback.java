// Stand-in for the Google Play services maps library, which can't be had here (the only served
// version is built on androidx). No map is drawn: the map keeps its markers and camera as state.
package com.google.android.gms.maps;

/**
 * Receives the map asked for with SupportMapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
