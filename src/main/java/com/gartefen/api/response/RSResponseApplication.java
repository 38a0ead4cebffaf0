/*
 * Forwards the outcome of an affiliate request to the RSResponseApplicationI listener given at
 * construction. Each complete method passes its argument unchanged to the matching callback, and
 * completeError fulfils RSResponseI. A null listener makes every forwarding call throw
 * NullPointerException.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSAffiliate;

import java.util.ArrayList;

public class RSResponseApplication implements RSResponseI {

    private RSResponseApplicationI responseInterface;

    public RSResponseApplication(RSResponseApplicationI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completeApplications(ArrayList<RSAffiliate> affiliates) {
        responseInterface.onApplicationsCallback(affiliates);
    }
    public void completeApplication(RSAffiliate affiliate) {
        responseInterface.onApplicationCallback(affiliate);
    }

    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
