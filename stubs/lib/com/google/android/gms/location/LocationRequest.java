/*
 * Stand-in for Google Play services location (com.google.android.gms.location), a device service
 * that Robolectric does not have: only the members the app calls. It hands on the fixes of
 * Android's own LocationManager GPS provider.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The GPS provider is the only one here, so the priority changes nothing. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Fixes come as the GPS provider gives them: no faster bound applies. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
