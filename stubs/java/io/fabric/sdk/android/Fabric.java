// Stand-in for the Fabric SDK and Crashlytics, which can't be had here. Crash reporting is a
// remote service that is not rebuilt: these do nothing but let the app start.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts the given kits; here it only keeps them.
 */
public class Fabric {

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits);
    }
}
