// Stand-in for the Fabric SDK and Crashlytics, which can't be had here. Crash reporting is a
// remote service that is not rebuilt: these do nothing but let the app start.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit. It reports nothing.
 */
public class Crashlytics extends Kit {
}
