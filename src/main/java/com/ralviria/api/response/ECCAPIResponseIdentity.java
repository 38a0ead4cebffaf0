/*
 * Relays identity results to an ECCAPIResponseIdentityI listener, with one complete method per
 * callback and each argument passed through unchanged. Credit reports and single alerts arrive as
 * plain strings, while the dashboard and its alert list arrive as model objects. Action results
 * and RSResponseI errors use the shared generic callbacks.
 */
package com.ralviria.api.response;

import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCAlertView;
import com.ralviria.api.model.ECCDashboardView;
import com.gartefen.api.response.RSResponseI;

import java.util.ArrayList;

public class ECCAPIResponseIdentity implements RSResponseI {
    /**
     * Set only in the constructor and used by every complete method, so a null listener fails on
     * the first result.
     */
    private ECCAPIResponseIdentityI responseInterface;

    public ECCAPIResponseIdentity(ECCAPIResponseIdentityI callbackInterface) {
        this.responseInterface = callbackInterface;
    }

    public void completeCreditReport(String creditReportView) {
        this.responseInterface.onCreditReport(creditReportView);
    }

    public void completeNewCreditReport(String creditReportView) {
        this.responseInterface.onNewCreditReport(creditReportView);
    }

    public void completeDashboardView(ECCDashboardView dashboardView) {
        this.responseInterface.onDashboardView(dashboardView);
    }

    public void completeDashboardAlerts(ArrayList<ECCAlertView> dashboardAlertView) {
        this.responseInterface.onDashboardAlerts(dashboardAlertView);
    }

    public void completeAlertView(String alertView) {
        this.responseInterface.onAlertView(alertView);
    }

    public void completeAction(ECCActionView actionView) {
        this.responseInterface.onAPIActionCallback(actionView);
    }

    @Override
    public void completeError(String status) {
        this.responseInterface.onAPIErrorCallback(status);
    }
}
