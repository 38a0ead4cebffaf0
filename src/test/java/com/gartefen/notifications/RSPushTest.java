/*
 * Drives the push services directly. A token refresh goes through the instance service, which
 * starts the registration service; the test runs that service and waits until the server holds a
 * device token. Messages go to the listener service as a Bundle of string pairs, and the posted
 * notification and its content intent are inspected.
 */
package com.gartefen.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSMainActivity;
import com.gartefen.view.RSNotificationActivity;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.SignedInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the push service hands the app: a new token, and messages. */
public class RSPushTest extends SignedInTest {

    /** A new token from the push service; the system then runs the service that the app starts. */
    private static void refreshToken() {
        // onTokenRefresh only asks for the registration service; runStarted performs the start
        // that the system would.
        Robolectric.buildService(RSGcmInstanceService.class).create().get().onTokenRefresh();
        runStarted(RSGcmRegistrationService.class);
    }

    @Test
    public void aTokenRefreshRegistersTheDevicesTokenOnce() throws Exception {
        refreshToken();
        await(() -> held("deviceTokens").size() == 1);
        JsonObject device = held("deviceTokens").get(0).getAsJsonObject();
        // The token sent must be the one InstanceID returns for the configured sender.
        assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_GCM_SENDER_ID", "GCM"), device.get("deviceToken").getAsString());
        // The four fields are joined with spaces and compared as one string, so a failure shows
        // all of them at once.
        assertEquals("1001 android gcm com.ralviria.econocheck", device.get("userId").getAsString() + " " + device.get("deviceType").getAsString()
                + " " + device.get("pushType").getAsString() + " " + device.get("appIdentifier").getAsString());

        // Started again without a refresh, the service does not send the token again.
        held("deviceTokens").remove(0);
        Robolectric.buildService(RSGcmRegistrationService.class).create().startCommand(0, 1);
        settle();
        assertEquals(0, held("deviceTokens").size());
        // The skip must depend on refreshes: after a new refresh, the token is sent again even
        // though the server held it earlier.
        refreshToken();
        await(() -> held("deviceTokens").size() == 1);
    }

    private static Notification push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments alternate key and value, so the count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(RSGcmListenerService.class).create().get().onMessageReceived("sender", data);
        // The listener is expected to post under notification id 1, and every push is read from
        // that id.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void aPushWithATypeOpensItsContentAndOneWithoutOpensTheLastScreen() {
        open(RSMainActivity.class);
        Notification coupon = push("title", "Harbor Pizza", "body", "Free garlic knots this week", "color", "#FF00695C",
                "notificationType", "200", "notificationTypeId", "9004");
        assertEquals("Harbor Pizza: Free garlic knots this week", coupon.extras.getString(Notification.EXTRA_TITLE) + ": " + coupon.extras.getString(Notification.EXTRA_TEXT));
        // The content intent targets the routing activity, which starts the item's screen and
        // finishes; follow then opens that screen.
        Activity router = open(RSNotificationActivity.class, shadowOf(coupon.contentIntent).getSavedIntent());
        await(router::isFinishing);
        Activity shown = follow(router);
        assertTrue(shown instanceof RSCouponDetailActivity);
        assertTrue(texts(shown).contains("Free garlic knots\nExpires 02/28/2027\n"));

        Notification plain = push("body", "New savings near you", "color", "#FF00695C");
        // A push without a title takes the app's name, and one without a notificationType opens
        // RSMainActivity.
        assertEquals("EconoCheck Savings", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(RSMainActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
