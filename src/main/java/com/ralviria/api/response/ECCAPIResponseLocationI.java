package com.ralviria.api.response;

/**
 * Receives coordinates or an error status from ECCAPIResponseLocation.
 */
public interface ECCAPIResponseLocationI {
    void onLocationCallback(Double latitude, Double longitude);
    void onAPIErrorCallback(String responseStatus);
}
