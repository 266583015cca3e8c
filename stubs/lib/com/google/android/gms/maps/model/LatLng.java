/*
 * Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model): the play-services-maps
 * versions that fit the support library are not served. A plain pair of coordinates.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
