/*
 * Stand-in for Google Play services location (com.google.android.gms.location), a device service
 * that Robolectric does not have: only the members the app calls. It hands on the fixes of
 * Android's own LocationManager GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
