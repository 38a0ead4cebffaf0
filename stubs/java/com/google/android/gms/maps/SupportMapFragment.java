// Stand-in for the Google Play services maps library, which can't be had here (the only served
// version is built on androidx). No map is drawn: the map keeps its markers and camera as state.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * A fragment holding one GoogleMap, usable from a layout's fragment tag. Its view is a light grey
 * placeholder that names the map's markers.
 */
public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            updateLabel();
        }
    });
    private TextView label;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(0xFFE0E0E0);
        label = new TextView(inflater.getContext());
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        frame.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateLabel();
        return frame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        label = null;
    }

    /**
     * Hands the map to the callback on the main thread, after the current message; every call
     * gets the same map.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private void updateLabel() {
        if (label == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(marker.getTitle());
            }
        }
        label.setText(text.length() > 0 ? text : "Map");
    }
}
