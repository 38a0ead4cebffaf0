/*
 * Opens the identity section from the signed-in menu and checks the credit dashboard, the score
 * bands and empty states, ordering a new report, alerts, and the web pages each tab loads.
 * identityData() is the user's identity record on the test server. Tests edit it and then reopen
 * IdentityMainActivity with open(), so the screen loads the new state. dashboard() and
 * emptyDashboard() return either the dashboard texts or the message shown in its place.
 */
package com.ralviria.econocheck.view.identity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import standin.ECCTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentityTest extends ECCTest {

    private Activity identity() {
        ECCMainActivity menu = signIn();
        tap(menu, "Identity");
        return follow(menu);
    }

    private JsonObject identityData() {
        return user().getAsJsonObject("identity");
    }

    private static String dashboard(Activity identity) {
        return pageTexts(identity, R.id.initial_load_dashboard);
    }

    /** The message shown in place of the dashboard. */
    private static String emptyDashboard(Activity identity) {
        TextView empty = page(identity).findViewById(R.id.dashboard_empty);
        // Waits until the message is displayed, because the dashboard only decides what to show
        // after its load.
        await(empty::isShown);
        return empty.getText().toString();
    }

    @Test
    public void theDashboardShowsTheLatestReportAndOrdersANewOne() throws Exception {
        Activity identity = identity();
        assertEquals("720\nVery Good\nReport pulled\n11/02/2026\nNext report available\nNow\nProvided By\nView credit report\nOrder new credit report\n"
                + "Alerts\n2\nSummit Credit Bureau\n11/20/2026\nNew credit inquiry\nSummit Credit Bureau\n10/14/2026\nAddress change reported\n", dashboard(identity));

        press(identity, "View credit report");
        Intent report = shadowOf(identity).getNextStartedActivity();
        assertEquals("Credit Report", report.getStringExtra("pageTitle"));
        // The intent carries a title and a URL; fetching the URL directly shows the page holds the
        // same 720 score as the dashboard.
        String page = fetch(report.getStringExtra("webURL"), Collections.emptyMap());
        assertTrue(page, page.contains("<p>Score: 720</p>"));

        press(identity, "Order new credit report");
        AlertDialog ordered = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Credit Report Updated", shadowOf(ordered).getTitle().toString());
        // Ordering brings in a report scoring 742. Its pulled date is today and its next-available
        // date is thirty days on. The order button is no longer listed after View credit report.
        await(() -> texts(identity).contains("742"));
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        String next = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        assertTrue(dashboard(identity).startsWith("742\nVery Good\nReport pulled\n" + today + "\nNext report available\n" + next + "\nProvided By\nView credit report\nAlerts\n"));
    }

    @Test
    public void theDashboardShowsTheScoreBandsAnEmptyStateAndTheServersMessage() {
        identity();
        // Each score is written to the first report and the screen is reopened. The pairs sit on
        // the band edges, for example 579 is Poor while 580 is Fair, and each band also picks its
        // own scale image.
        int[] scores = {579, 580, 640, 700, 750};
        String[] ratings = {"Poor", "Fair", "Good", "Very Good", "Excellent"};
        int[] scales = {R.drawable.credit_scale_1, R.drawable.credit_scale_2, R.drawable.credit_scale_3, R.drawable.credit_scale_4, R.drawable.credit_scale_5};
        JsonObject report = identityData().getAsJsonArray("reports").get(0).getAsJsonObject();
        for (int i = 0; i < scores.length; i++) {
            report.addProperty("score", Integer.toString(scores[i]));
            Activity identity = open(IdentityMainActivity.class);
            assertTrue(dashboard(identity).startsWith(scores[i] + "\n" + ratings[i] + "\n"));
            ImageView scale = page(identity).findViewById(R.id.credit_scale);
            assertEquals(scales[i], shadowOf(scale.getDrawable()).getCreatedFromResId());
        }

        // With no reports one message shows, and with enrollment off a different one does. The
        // dashboard stays hidden in both cases.
        identityData().getAsJsonArray("reports").remove(0);
        Activity empty = open(IdentityMainActivity.class);
        assertEquals("No credit information is available yet.", emptyDashboard(empty));
        assertFalse(page(empty).findViewById(R.id.initial_load_dashboard).isShown());
        identityData().addProperty("enrolled", false);
        Activity notEnrolled = open(IdentityMainActivity.class);
        assertEquals("Identity monitoring is not part of your plan. Call us to add it.", emptyDashboard(notEnrolled));
        assertFalse(page(notEnrolled).findViewById(R.id.initial_load_dashboard).isShown());
    }

    @Test
    public void anOrderTheServerRefusesIsNotShownAsDone() {
        Activity identity = identity();
        dashboard(identity);
        // With no reports available the server refuses the order. The screen then shows the
        // server's message as a toast and opens no success dialog.
        identityData().addProperty("reportsAvailable", 0);
        press(identity, "Order new credit report");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have no new credit report available yet.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesTheReportAndPagesOpen() {
        Activity identity = identity();
        dashboard(identity);
        press(identity, "View credit report");
        Activity report = follow(identity);
        tab(identity, "Recovery");
        // checkActivities(true) makes starting an activity that nothing handles fail, so the tel:
        // link finds no app. Both the report's web view and the Recovery tab's web view must catch
        // this, show a toast and return true, which keeps the web view from loading the link
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (WebView web : new WebView[] {report.findViewById(R.id.webViewGeneric), page(identity).findViewById(R.id.webViewGeneric)}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:15555550100"));
            assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
            // Resetting lets the second web view's toast be checked on its own.
            ShadowToast.reset();
        }
    }

    @Test
    public void anAlertShowsItsTextAndIsViewedAfter() {
        Activity identity = identity();
        dashboard(identity);
        Activity alert = row(identity, R.id.alert_list, "New credit inquiry");
        await(() -> !alert.findViewById(R.id.alert_loading).isShown());
        assertTrue(texts(alert), texts(alert).contains("New credit inquiry\nSummit Credit Bureau - 11/20/2026\n"
                + "Harbor Auto Finance asked for your credit report on 11/20/2026. If you did not apply for credit with them, call us.\n"));
        // Opening the alert marks it Viewed in the stored record.
        assertEquals("Viewed", identityData().getAsJsonArray("alerts").get(0).getAsJsonObject().get("status").getAsString());

        alert.onBackPressed();
        Activity again = follow(alert);
        dashboard(again);
        ListView alerts = page(again).findViewById(R.id.alert_list);
        // On the reopened screen, the viewed alert's status is drawn in the colour 0xFFAAAAAA.
        assertEquals(0xFFAAAAAA, ((TextView) alerts.getChildAt(0).findViewById(R.id.alert_status)).getCurrentTextColor());
    }

    @Test
    public void theIdentityPagesLoadWithTheUsersCredentials() throws Exception {
        Activity identity = identity();
        String[][] tabs = {
                {"Monitoring", "Social Security number ending 4821"},
                {"Recovery", "Your recovery specialist is Dana Whitfield"},
                {"Credit Card", "Mastercard ending 5530"},
                {"Contact Us", "Harbor Community Bank: call 1-555-555-0100"}};
        for (String[] tab : tabs) {
            tab(identity, tab[0]);
            ShadowWebView web = shadowOf((WebView) page(identity).findViewById(R.id.webViewGeneric));
            // Each tab's page is requested with the customer id header. Fetching the URL with the
            // same headers returns that customer's details.
            assertEquals("C-100", web.getLastAdditionalHttpHeaders().get("X-Customer-Id"));
            String page = fetch(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders());
            assertTrue(page, page.contains(tab[1]));
        }
    }
}
