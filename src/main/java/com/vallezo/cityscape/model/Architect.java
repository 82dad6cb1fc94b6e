/*
 * Mutable holder pairing a title with an id kept as a String, unlike the int architect id stored
 * on Batiment.
 */
package com.vallezo.cityscape.model;

public class Architect {
    private String mTitle;
    private String mNId;

    public String getNId() {
        return mNId;
    }

    public void setNId(String nId) {
        this.mNId = nId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
