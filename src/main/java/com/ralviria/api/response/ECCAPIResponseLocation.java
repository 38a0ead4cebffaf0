/*
 * Passes a latitude and longitude pair, or an error message, from the RSResponseI completion path
 * to an ECCAPIResponseLocationI listener.
 */
package com.ralviria.api.response;

import com.gartefen.api.response.RSResponseI;

public class ECCAPIResponseLocation implements RSResponseI {
    private ECCAPIResponseLocationI responseInterface;

    public ECCAPIResponseLocation(ECCAPIResponseLocationI callbackInterface) {
        this.responseInterface = callbackInterface;
    }

    /**
     * The boxed Doubles are forwarded as given, so null coordinates reach the listener unchanged.
     */
    public void completeLocation(Double lat, Double lon) {
        this.responseInterface.onLocationCallback(lat, lon);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
