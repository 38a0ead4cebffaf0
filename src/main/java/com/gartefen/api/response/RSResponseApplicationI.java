/*
 * Callbacks a client implements to receive several affiliates, one affiliate, or an error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSAffiliate;

import java.util.ArrayList;

public interface RSResponseApplicationI {

    public void onApplicationsCallback(ArrayList<RSAffiliate> affiliates);
    public void onApplicationCallback(RSAffiliate affiliate);
    public void onAPIErrorCallback(String error);
}
