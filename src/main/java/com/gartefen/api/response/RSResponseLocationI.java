/*
 * Callbacks a client implements to receive a list of locations, or an error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSLocation;

import java.util.ArrayList;

public interface RSResponseLocationI {

    public void onLocationCallback(ArrayList<RSLocation> locations);
    public void onAPIErrorCallback(String error);
}
