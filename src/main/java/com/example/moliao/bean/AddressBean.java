/*
 * Immutable value for a picked place's city, name, description and coordinates, all set once in
 * the constructor; it is Serializable, so it can be written whole with Java serialization.
 */
package com.example.moliao.bean;

import java.io.Serializable;

/**
 * A place picked near the user: its city, name, description and position.
 */
public class AddressBean implements Serializable {

    private final String city;
    private final String name;
    private final String describe;
    /**
     * Longitude and latitude are floats, so they keep about seven significant digits.
     */
    private final float lon;
    private final float lat;

    public AddressBean(String city, String name, String describe, float lon, float lat) {
        this.city = city;
        this.name = name;
        this.describe = describe;
        this.lon = lon;
        this.lat = lat;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public float getLon() {
        return lon;
    }

    public float getLat() {
        return lat;
    }
}
