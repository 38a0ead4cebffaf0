// Stand-in for the Google Play services GCM and Instance ID libraries, which can't be had here.
// The push service itself is not rebuilt: nothing is received from or sent to a server.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * The app install's identity. The token is a random UUID made once and kept in shared
 * preferences, so it stays the same for the life of the install.
 */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_TOKEN = "token";

    private static InstanceID instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private InstanceID(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One instance per application; a new application (as in a new test) gets a fresh one. */
    public static synchronized InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new InstanceID(appContext);
        }
        return instance;
    }

    /** The install's token; the sender and scope do not change it. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getToken(authorizedEntity, scope, null);
    }

    /** The install's token; the sender, scope and extras do not change it. */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
