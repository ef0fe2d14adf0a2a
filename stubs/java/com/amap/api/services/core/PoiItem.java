/*
 * Place record that PoiSearch builds from each line of amap/pois.txt.
 */
package com.amap.api.services.core;

/**
 * Stand-in for AMap's place: its title, a description, its position and its city.
 */
public class PoiItem {

    private final String title;
    private final String snippet;
    private final LatLonPoint point;
    private final String city;
    private final String cityCode;

    public PoiItem(String title, String snippet, LatLonPoint point, String city, String cityCode) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
