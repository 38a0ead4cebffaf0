/*
 * Forwards a user profile, a profile update result, or an error message to the RSResponseProfileI
 * listener given at construction. Each value passes unchanged, so a null success flag reaches the
 * listener as null.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUserProfile;

public class RSResponseProfile implements RSResponseI {

    private RSResponseProfileI responseInterface;

    public RSResponseProfile(RSResponseProfileI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completeUserProfile(RSUserProfile profile) {
        responseInterface.onProfileCallback(profile);
    }
    public void completeProfileUpdate(Boolean success) {
        responseInterface.onProfileUpdateCallback(success);
    }
    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
