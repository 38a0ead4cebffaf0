/*
 * Forwards health-provider results from the RSResponseI completion path to an
 * ECCAPIResponseHealthI listener without changing them, so category lists, provider data, action
 * results and error status each reach their own callback.
 */
package com.ralviria.api.response;

import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCHealthProviders;
import com.ralviria.api.model.ECCKeyValuePairView;
import com.gartefen.api.response.RSResponseI;

import java.util.ArrayList;

public class ECCAPIResponseHealth implements RSResponseI {
    /**
     * Fixed at construction and not null-checked, so a null listener fails on the first complete
     * call.
     */
    private ECCAPIResponseHealthI responseInterface;

    public ECCAPIResponseHealth(ECCAPIResponseHealthI callbackInterface) {
        this.responseInterface = callbackInterface;
    }

    public void completeProviderCategories(ArrayList<ECCKeyValuePairView> categoryView) {
        this.responseInterface.onProviderCategoriesCallback(categoryView);
    }

    public void completeProviders(ECCHealthProviders providerView) {
        this.responseInterface.onProvidersCallback(providerView);
    }

    public void completeAction(ECCActionView actionView) {
        this.responseInterface.onAPIActionCallback(actionView);
    }

    @Override
    public void completeError(String status) {
        this.responseInterface.onAPIErrorCallback(status);
    }
}
