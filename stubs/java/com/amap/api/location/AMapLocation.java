/*
 * Filled by AMapLocationClient; an error fix carries zero coordinates and null city fields.
 */
package com.amap.api.location;

/**
 * Stand-in for AMap's location fix: the position with its city, or an error code (0: a fix; 12: no
 * location permission; 4: no fix to be had).
 */
public class AMapLocation {

    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;

    public AMapLocation(int errorCode, double latitude, double longitude, String city, String cityCode) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
