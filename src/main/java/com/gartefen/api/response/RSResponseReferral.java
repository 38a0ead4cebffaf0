/*
 * Forwards a referral or an error message to the RSResponseReferralI listener given at
 * construction. onReferralCallback has the same name as the listener method it calls.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSReferral;

public class RSResponseReferral implements RSResponseI {

    private RSResponseReferralI responseInterface;

    public RSResponseReferral(RSResponseReferralI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void onReferralCallback(RSReferral referral) {
        responseInterface.onReferralCallback(referral);
    }
    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }

}
