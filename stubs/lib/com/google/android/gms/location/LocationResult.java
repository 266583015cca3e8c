/*
 * Stand-in for Google Play services location (com.google.android.gms.location), a device service
 * that Robolectric does not have: only the members the app calls. It hands on the fixes of
 * Android's own LocationManager GPS provider.
 */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
