/*
 * Callbacks a client implements to receive a referral, or an error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSReferral;

public interface RSResponseReferralI {

    public void onReferralCallback(RSReferral referral);
    public void onAPIErrorCallback(String error);
}
