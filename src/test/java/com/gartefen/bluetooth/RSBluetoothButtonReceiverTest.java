/*
 * Posts a notification under id 5, then broadcasts to RSBluetoothButtonReceiver with that id in
 * "notification.id". The receiver must start a request to enable Bluetooth and cancel that
 * notification.
 */
package com.gartefen.bluetooth;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RSBluetoothButtonReceiverTest extends StandInTest {

    @Test
    public void theButtonAsksToTurnBluetoothOnAndClearsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.notify(5, new Notification.Builder(app, "beacons").setContentTitle("Turn on Bluetooth to earn points nearby")
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).build());

        app.sendBroadcast(new Intent(app, RSBluetoothButtonReceiver.class).putExtra("notification.id", 5));
        settle();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", asked.getAction());
        // A receiver is not an activity, so starting one from it requires FLAG_ACTIVITY_NEW_TASK.
        // Exactly that flag is expected.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, asked.getFlags());
        assertEquals(0, shadowOf(notifications).size());
    }
}
