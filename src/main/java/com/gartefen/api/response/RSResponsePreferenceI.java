/*
 * Callbacks a client implements to receive preferences, the result of a delete, the result of an
 * add or update, or an error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUserPreference;

import java.util.ArrayList;

public interface RSResponsePreferenceI {
    public void onPreferenceCallback(ArrayList<RSUserPreference> userPreferences);
    public void onPreferenceDeleteCallback(Boolean success);
    public void onPreferenceAddCallback(Boolean success);
    public void onAPIErrorCallback(String error);
}
