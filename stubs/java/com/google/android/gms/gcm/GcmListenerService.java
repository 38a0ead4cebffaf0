// Stand-in for the Google Play services GCM and Instance ID libraries, which can't be had here.
// The push service itself is not rebuilt: nothing is received from or sent to a server.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the service that handles incoming push messages. Nothing delivers messages here; a
 * caller (or a test) can call onMessageReceived directly.
 */
public abstract class GcmListenerService extends Service {

    /** One push message: the sender and its key/value data. */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
