/*
 * Shows the alert's subject, bureau and date from the intent at once, then fetches its text by
 * alert id; the reply hides the spinner and fills in the body. ACTION and error replies end in the
 * same dialog. Back reopens the identity screen instead of popping the stack, and the report and
 * dashboard callbacks of the shared interface do nothing here.
 */
package com.ralviria.econocheck.view.identity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartefen.view.RSBaseActivity;
import com.ralviria.api.EconocheckAPI;
import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCAlertView;
import com.ralviria.api.model.ECCDashboardView;
import com.ralviria.api.response.ECCAPIResponseIdentity;
import com.ralviria.api.response.ECCAPIResponseIdentityI;
import com.ralviria.econocheck.R;

import java.util.ArrayList;

/**
 * One identity alert (extra "alert"), with its text from the server, which counts it as viewed.
 * Back reopens the identity screen, so the dashboard shows the alert as viewed.
 */
public class IdentityAlertActivity extends RSBaseActivity implements ECCAPIResponseIdentityI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_alert);

        setupToolbar("Alert");

        ECCAlertView alert = getIntent().getParcelableExtra("alert");
        ((TextView) findViewById(R.id.alert_title)).setText(alert.subject);
        ((TextView) findViewById(R.id.alert_date)).setText(alert.bureau + " - " + alert.reportDate);
        // Sent again on each creation of the activity.
        EconocheckAPI.getInstance().getAlertView(alert.alertId, new ECCAPIResponseIdentity(this));
    }

    @Override
    public void onAlertView(String alertText) {
        findViewById(R.id.alert_loading).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.alert_text)).setText(alertText);
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes whatever sits above an existing IdentityMainActivity in
        // the task, and without single-top that instance is itself recreated, so the dashboard
        // loads again.
        startActivity(new Intent(this, IdentityMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_right);
        finish();
    }

    @Override
    public void onAPIActionCallback(ECCActionView action) {
        onAPIErrorCallback(action.userMessage);
    }

    @Override
    public void onAPIErrorCallback(String error) {
        // The spinner is hidden on failure too, so the screen is not left looking as if it is
        // still loading.
        findViewById(R.id.alert_loading).setVisibility(View.GONE);
        new AlertDialog.Builder(this).setTitle("Error").setMessage(error).setPositiveButton("Okay", null).show();
    }

    @Override
    public void onCreditReport(String url) {
    }

    @Override
    public void onNewCreditReport(String message) {
    }

    @Override
    public void onDashboardView(ECCDashboardView dashboard) {
    }

    @Override
    public void onDashboardAlerts(ArrayList<ECCAlertView> alerts) {
    }
}
