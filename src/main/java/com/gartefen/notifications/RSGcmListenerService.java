/*
 * Turns each incoming GCM data message into one system notification. It reads body, badge, color,
 * title and notification type from the bundle and picks which activity a tap opens. On Android O
 * and later it makes sure the channel exists, then posts under a fixed ID. Any exception along the
 * way is caught and printed, and then no notification is posted.
 */
package com.gartefen.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.gartefen.R;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSNotificationActivity;

public class RSGcmListenerService extends GcmListenerService{

    /**
     * Every message is posted with this same ID, so a new notification replaces the one still
     * showing.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Used both to create the channel and to build the notification, so the two must match.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "rs_notification_channel";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {

            String body = data.getString("body");
            String badge = data.getString("badge");
            String colorCode = data.getString("color");
            // Color.parseColor throws for a null or unparseable value, and the outer catch then
            // ends processing before anything is shown.
            int color = Color.parseColor(colorCode);

            String title = data.getString("title");

            // A missing or empty title falls back to the application title.
            if (title == null || title.isEmpty()) {
                title = RSApplication.getApplicationTitle();
            }

            int badgeInt = 0;

            // Example: "7" gives a count of 7; a missing, empty or non-numeric badge leaves 0.
            try {
                if (badge != null && !badge.isEmpty()) {
                    badgeInt = Integer.parseInt(badge);
                }
            } catch (Exception e) {
            }

            String notificationType = data.getString("notificationType");
            String notificationTypeId = data.getString("notificationTypeId");


            // Turns null into "" so the length check below can pick the branch without a null
            // check.
            if (notificationType == null) notificationType = "";

            PendingIntent piLaunchMainActivity;
            // A non-empty type opens RSNotificationActivity with the type, type ID and title as
            // extras; otherwise the application's configured notification class is launched.
            if (notificationType.length() > 0) {
                Intent intent = new Intent(getApplicationContext(), RSNotificationActivity.class);

                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.putExtra("notificationType", notificationType);
                intent.putExtra("notificationTypeId", notificationTypeId);

                // Re-reads the raw "title" field rather than the fallback, so a message without a
                // title passes its body as the notificationTitle extra.
                String subTitle = data.getString("title");
                if (subTitle != null && !subTitle.isEmpty()) {
                    intent.putExtra("notificationTitle", subTitle);
                } else {
                    intent.putExtra("notificationTitle", body);
                }


                // Request code 0 is shared by both branches; FLAG_CANCEL_CURRENT drops any earlier
                // pending intent so this message's extras are the ones delivered.
                piLaunchMainActivity = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                Intent intent = new Intent(getApplicationContext(), RSApplication.getInstance().getNotificationClass());
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                piLaunchMainActivity = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            final Bitmap bmIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);

            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26, and creating one whose ID already exists does not
            // add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        RSApplication.getInstance().getCurrentAffiliate().applicationTitle,
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(color);
                notificationChannel.enableVibration(true);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // setNumber carries the parsed badge count, and the group key is the current
            // affiliate's application title.
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setColor(color)
                    .setNumber(badgeInt)
                    .setLargeIcon(bmIcon)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setGroup(RSApplication.getInstance().getCurrentAffiliate().applicationTitle)
                    .setContentIntent(piLaunchMainActivity)
                    .build();

            notificationManager.notify(NOTIFICATION_ID, notification);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
