/*
 * Forwards preference results to the RSResponsePreferenceI listener given at construction. A list
 * of preferences passes unchanged, and errors go to onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUserPreference;

import java.util.ArrayList;

public class RSResponsePreference implements RSResponseI {

    private RSResponsePreferenceI responseInterface;

    public RSResponsePreference(RSResponsePreferenceI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completeUserPreferences(ArrayList<RSUserPreference> userPreferences) {
        responseInterface.onPreferenceCallback(userPreferences);
    }
    /**
     * Delete and update both pass true to their callbacks, so the text argument does not change
     * what the listener sees.
     */
    public void completePreferenceDelete(String success) {
        responseInterface.onPreferenceDeleteCallback(true);
    }
    /**
     * An update is reported through onPreferenceAddCallback, since the listener has no separate
     * update hook.
     */
    public void completePreferenceUpdate(String success) {
        responseInterface.onPreferenceAddCallback(true);
    }

    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }

}
