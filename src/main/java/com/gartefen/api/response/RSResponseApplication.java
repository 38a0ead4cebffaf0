package com.gartefen.api.response;

import com.gartefen.api.model.RSAffiliate;

import java.util.ArrayList;

/**
 * Forwards each result to the callback given at construction. That callback must not be null,
 * since no method checks it.
 */
public class RSResponseApplication implements RSResponseI {

    private RSResponseApplicationI responseInterface;

    public RSResponseApplication(RSResponseApplicationI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completeApplications(ArrayList<RSAffiliate> RSAffiliates) {
        responseInterface.onApplicationsCallback(RSAffiliates);
    }
    public void completeApplication(RSAffiliate RSAffiliate) {
        responseInterface.onApplicationCallback(RSAffiliate);
    }

    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
