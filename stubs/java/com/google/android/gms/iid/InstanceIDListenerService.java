// Stand-in for the Google Play services GCM and Instance ID libraries, which can't be had here.
// The push service itself is not rebuilt: nothing is received from or sent to a server.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the service told when the install's token changes. Nothing changes the token here; a
 * caller (or a test) can call onTokenRefresh directly.
 */
public class InstanceIDListenerService extends Service {

    /** The token has changed and should be fetched and sent again. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
