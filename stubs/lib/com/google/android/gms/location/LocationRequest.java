/* Stand-in for Google Play services location (the Play services app is not on these machines): reads the platform LocationManager. Only the members the app calls. */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    int priority;
    long intervalMs, fastestIntervalMs;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        intervalMs = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestIntervalMs = millis;
        return this;
    }
}
