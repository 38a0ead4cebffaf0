package com.gartefen.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class RSGcmInstanceService extends InstanceIDListenerService {
    /**
     * The sent flag is cleared before registration starts, so the refreshed token is sent to the
     * server again.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).

        RSGcmRegistrationService.updateSent(false);
        Intent intent = new Intent(this, RSGcmRegistrationService.class);
        startService(intent);
    }
}
