// Stand-in for the Google Play services maps library, which can't be had here (the only served
// version is built on androidx). No map is drawn: the map keeps its markers and camera as state.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied with GoogleMap.moveCamera.
 */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
