/*
 * Mutable holder set field by field; its getters expose only latitude and longitude.
 */
package com.vallezo.cityscape.model;

/**
 * A named place with its coordinates. Unset coordinates read as 0.
 */
public class Localisation {
    private int mLId;
    private String mName;
    /**
     * A coordinate of exactly 0 can't be told apart from an unset one.
     */
    private double mLatitude;
    private double mLongitude;

    public void setlId(int lId) {
        mLId = lId;
    }

    public void setName(String name) {
        mName = name;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
