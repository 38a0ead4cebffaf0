package com.ralviria.econocheck.view;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartefen.notifications.RSGcmRegistrationService;
import com.gartefen.view.RSApplication;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralviria.api.model.ECCCategoryView;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.model.ECCUser;
import com.ralviria.econocheck.view.auth.UsernameActivity;
import com.ralviria.econocheck.view.identity.IdentityMainActivity;
import com.ralviria.econocheck.view.sales.SalesMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ECCTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends ECCTest {

    /**
     * Throws NullPointerException when the field has no error, so it is used only where an error
     * is expected.
     */
    private static String error(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError().toString();
    }

    @Test
    public void theMenuShowsTheServicesBrandAndHelp() {
        ECCMainActivity menu = signIn();
        // The texts read top to bottom, one per line. Logout is present while signed in and is
        // gone after logout in a later test.
        assertEquals("Current Location\nDeals\nHealth\nSavings\nIdentity\nLogout\nCall for assistance\n", texts(menu));
        ImageView logo = menu.findViewById(R.id.branding_logo);
        // The logo loads asynchronously, and the test waits for it before tapping it below.
        await(() -> logo.getDrawable() != null);

        press(menu, "Call for assistance");
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:15555550100", dial.getDataString());
        logo.performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.harborcommunity.example", browser.getDataString());
    }

    @Test
    public void signingInRegistersTheDeviceForPush() throws Exception {
        signIn();
        // The test runs the registration service and then polls the server's device list until the
        // token arrives.
        runStarted(RSGcmRegistrationService.class);
        JsonArray devices = server.state.getAsJsonObject("garteFen").getAsJsonArray("deviceTokens");
        await(() -> devices.size() == 1);
        JsonObject device = devices.get(0).getAsJsonObject();
        // Token and user id are joined into one string, so a mismatch shows both. The expected
        // token is whatever InstanceID returns for this sender id and scope.
        assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_GCM_SENDER_ID", "GCM") + " 1001",
                device.get("deviceToken").getAsString() + " " + device.get("userId").getAsString());
    }

    @Test
    public void aZipcodeIsCheckedGeocodedAndShownUntilTheCurrentLocationIsChosen() {
        ECCMainActivity menu = signIn();
        press(menu, "Current Location");
        Activity location = follow(menu);
        type(location, R.id.location_zip, "1120");
        press(location, "Update location");
        // 1120 has four digits and fails the zipcode check. Once the zipcode is valid, the empty
        // miles field is reported next.
        assertEquals("Valid Zipcode is required", error(location, R.id.location_zip));
        type(location, R.id.location_zip, "11201");
        press(location, "Update location");
        assertEquals("This field is required", error(location, R.id.location_miles));
        type(location, R.id.location_zip, "99999");
        type(location, R.id.location_miles, "5");
        press(location, "Update location");
        // 99999 passes validation, but the server cannot geocode it, so a dialog appears and no
        // screen is started.
        assertEquals("We couldn't find the zipcode 99999.", dialog());
        assertNull(shadowOf(location).peekNextStartedActivity());

        type(location, R.id.location_zip, "11201");
        press(location, "Update location");
        menu = menu(next(location));
        assertTrue(texts(menu).startsWith("11201\n"));
        ECCUser stored = ECCUser.findById(ECCUser.class, ECCApplication.getCurrentUser().getId());
        // The stored user keeps the geocoded latitude as text and the distance as typed.
        assertEquals("40.694", stored.getLatitude());
        assertEquals("5", stored.getDistance());

        // The first tile now shows the zipcode, and tapping it reopens the location screen with
        // that zipcode filled in.
        press(menu, "11201");
        location = follow(menu);
        assertEquals("11201", ((TextView) location.findViewById(R.id.location_zip)).getText().toString());
        press(location, "Use current location");
        menu = menu(follow(location));
        assertTrue(texts(menu).startsWith("Current Location\n"));
        // Choosing current location changes both the tile text and the stored user's zipcode mode.
        assertFalse(ECCUser.findById(ECCUser.class, stored.getId()).usingZipcode());
    }

    @Test
    public void savingsLoadsTheApplicationStyleAndIdentitySignsInAgainOnceTheSessionExpired() {
        ECCMainActivity menu = signIn();
        tap(menu, "Savings");
        Activity savings = follow(menu);
        assertEquals(SalesMainActivity.class, savings.getClass());
        // Opening Savings makes this affiliate current in the shared RSApplication instance.
        assertEquals("EconoCheck Savings", RSApplication.getInstance().getCurrentAffiliate().applicationTitle);

        // The session is ended directly in the server's data, without the app taking part.
        data().getAsJsonArray("sessions").get(0).getAsJsonObject().addProperty("status", "ended");
        menu = menu(open(ECCMainActivity.class));
        tap(menu, "Identity");
        Activity username = follow(menu);
        assertEquals(UsernameActivity.class, username.getClass());
        // The username screen reached this way shows a close button, and signing in there
        // continues to Identity.
        assertTrue(username.findViewById(R.id.close_view).isShown());
        assertEquals(IdentityMainActivity.class, signIn(username).getClass());
    }

    @Test
    public void logoutEndsTheSessionAndIdentityAsksForSignInAfter() {
        ECCMainActivity menu = signIn();
        tap(menu, "Logout");
        menu(menu);
        // After logout the Logout tile is gone and the server marks the session ended.
        assertEquals("Current Location\nDeals\nHealth\nSavings\nIdentity\nCall for assistance\n", texts(menu));
        JsonObject session = data().getAsJsonArray("sessions").get(0).getAsJsonObject();
        assertEquals("ended", session.get("status").getAsString());
        tap(menu, "Identity");
        assertEquals(UsernameActivity.class, follow(menu).getClass());
    }

    @Test
    public void identityOpensWhenTappedBeforeTheSessionCheckAnswers() {
        signIn();
        ActivityController<ECCMainActivity> controller;
        // Only creation runs while the server's monitor is held. Start, resume and visible run
        // after the observer is registered, so it sees the tiles arrive.
        synchronized (server) {
            controller = Robolectric.buildActivity(ECCMainActivity.class).create();
        }
        ECCMainActivity menu = controller.get();
        ListAdapter tiles = ((GridView) menu.findViewById(R.id.gridView)).getAdapter();
        // The user taps Identity as soon as the tiles arrive, before the session check is sent.
        tiles.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < tiles.getCount(); i++) {
                    ECCCategoryView tile = (ECCCategoryView) tiles.getItem(i);
                    // The tap is made inside the adapter's change notification, before the session
                    // check is sent. Identity must still open rather than the username screen.
                    if ("Identity".equals(tile.categoryTitle)) menu.onMenuItemSelect(tile, 7);
                }
            }
        });
        controller.start().resume().visible();
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(IdentityMainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
