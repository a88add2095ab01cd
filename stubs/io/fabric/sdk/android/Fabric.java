// Stand-in for Fabric (not served here): a crash-report service. Nothing starts it, so it is never
// initialized and the app's Crashlytics calls stay behind their guard.
package io.fabric.sdk.android;

public class Fabric {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }
}
