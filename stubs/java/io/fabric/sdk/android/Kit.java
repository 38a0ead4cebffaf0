// Stand-in for the Fabric SDK and Crashlytics, which can't be had here. Crash reporting is a
// remote service that is not rebuilt: these do nothing but let the app start.
package io.fabric.sdk.android;

/**
 * One Fabric component, handed to Fabric.with.
 */
public abstract class Kit {
}
