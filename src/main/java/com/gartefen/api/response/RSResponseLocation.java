/*
 * Forwards a list of locations or an error message to the RSResponseLocationI listener given at
 * construction. The list passes unchanged; a null listener makes both calls throw
 * NullPointerException.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSLocation;

import java.util.ArrayList;

public class RSResponseLocation implements RSResponseI {

    private RSResponseLocationI responseInterface;

    public RSResponseLocation(RSResponseLocationI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void onLocationCallback(ArrayList<RSLocation> locations) {
        responseInterface.onLocationCallback(locations);
    }
    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
