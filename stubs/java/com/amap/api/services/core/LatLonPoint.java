/*
 * distanceTo uses the haversine formula on a sphere of radius 6371 km.
 */
package com.amap.api.services.core;

/**
 * Stand-in for AMap's point: a latitude and a longitude.
 */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** In metres, along the earth's surface. */
    public double distanceTo(LatLonPoint other) {
        double la1 = Math.toRadians(latitude), la2 = Math.toRadians(other.latitude);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2)
                * Math.pow(Math.sin(Math.toRadians(other.longitude - longitude) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
