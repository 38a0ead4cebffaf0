/*
 * Callbacks a client implements to receive a profile, an update result, or an error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUserProfile;

public interface RSResponseProfileI {

    public void onProfileCallback(RSUserProfile profile);
    public void onProfileUpdateCallback(Boolean success);
    public void onAPIErrorCallback(String error);
}
