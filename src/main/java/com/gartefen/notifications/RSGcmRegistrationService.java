/*
 * Fetches the GCM token in a background task each time the service handles an intent. It sends the
 * token to the backend only while the "sent" flag in default shared preferences is false, then
 * subscribes to a topic named after the package and sets the flag. Any failure resets the flag to
 * false, so the next run uploads the token again.
 */
package com.gartefen.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.util.RSLog;
import com.gartefen.view.RSApplication;

public class RSGcmRegistrationService extends IntentService {

    private static final String TAG = "RSRegistrationIntentService";

    public RSGcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getTokenInBackground();
    }

    /**
     * Stores true only for Boolean.TRUE; false and null both store false.
     */
    static void updateSent(Boolean sent)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RSApplication.getInstance());
        // The key is the package name followed by the suffix; for package p it is
        // "p_sentTokenToServer".
        String sentKey = RSApplication.getInstance().getPackageName()+SENT_TOKEN_TO_SERVER;
        sharedPreferences.edit().putBoolean(sentKey, Boolean.TRUE.equals(sent)).apply();
    }

    static boolean hasSent()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RSApplication.getInstance());
        String sentKey = RSApplication.getInstance().getPackageName()+SENT_TOKEN_TO_SERVER;
        // Defaults to false, so the first run on a device sends the token.
        return sharedPreferences.getBoolean(sentKey, false);
    }

    public final static String SENT_TOKEN_TO_SERVER = "_sentTokenToServer";

    public void getTokenInBackground()
    {
        // onHandleIntent returns as soon as this task is started; the token work runs inside it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v)
            {
                try {
                    String packageName = RSApplication.getInstance().getPackageName();
                    // Initially this call goes out to the network to retrieve the token, subsequent calls
                    // are local.
                    String senderId = "YOUR_GCM_SENDER_ID";
                    String scope = "GCM";
                    InstanceID instanceID = InstanceID.getInstance(RSApplication.getInstance());
                    String token = instanceID.getToken(senderId, scope);

                    // Send the token to the server only if it hasn't been sent yet
                    if(!hasSent()) {
                        GarteFenAPI.getInstance().registerForNotifications(token);
                    }

                    // Subscribe to topic channels
                    GcmPubSub pubSub = GcmPubSub.getInstance(RSApplication.getInstance());
                    // Every install of the same package subscribes to one shared topic, "/topics/"
                    // plus the package name.
                    pubSub.subscribe(token, "/topics/" + packageName, null);

                    RSLog.i(TAG, "GCM Registration Token: " + token);

                    // Set only after the token fetch and the subscribe have both returned without
                    // throwing.
                    updateSent(true);

                } catch (Exception e) {
                    RSLog.d(TAG, "Failed to complete token refresh", e);
                    // Clearing the flag makes the next run send the token to the backend again.
                    updateSent(false);
                }
                return null;
            }
        }.execute();
    }

}
