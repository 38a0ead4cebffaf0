/*
 * Callbacks fired by ECCAPIResponseHealth: provider categories as key-value pairs, provider data,
 * a generic action result and an error status string.
 */
package com.ralviria.api.response;

import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCHealthProviders;
import com.ralviria.api.model.ECCKeyValuePairView;

import java.util.ArrayList;

public interface ECCAPIResponseHealthI {

    void onProviderCategoriesCallback(ArrayList<ECCKeyValuePairView> categoryView);
    void onProvidersCallback(ECCHealthProviders providerView);
    void onAPIActionCallback(ECCActionView actionView);
    void onAPIErrorCallback(String responseStatus);
}
