/*
 * Listener for identity results sent by ECCAPIResponseIdentity. onCreditReport and
 * onNewCreditReport both take a string report, so an implementer can tell them apart only by which
 * callback fires.
 */
package com.ralviria.api.response;

import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCAlertView;
import com.ralviria.api.model.ECCDashboardView;

import java.util.ArrayList;

public interface ECCAPIResponseIdentityI {

    void onCreditReport(String creditReportView);
    void onNewCreditReport(String creditReportView);
    void onDashboardView(ECCDashboardView dashboardView);
    void onDashboardAlerts(ArrayList<ECCAlertView> dashboardAlertView);
    void onAlertView(String alertView);
    void onAPIActionCallback(ECCActionView actionView);
    void onAPIErrorCallback(String responseStatus);
}
