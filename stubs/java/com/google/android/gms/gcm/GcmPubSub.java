// Stand-in for the Google Play services GCM and Instance ID libraries, which can't be had here.
// The push service itself is not rebuilt: nothing is received from or sent to a server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Topic subscriptions of the app. With no push service, subscribing does nothing.
 */
public class GcmPubSub {

    private static final GcmPubSub instance = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
    }
}
