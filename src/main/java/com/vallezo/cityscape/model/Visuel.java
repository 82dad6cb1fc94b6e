/*
 * Mutable holder for seven independent URL strings of one visual; each stays null until its own
 * setter runs, and no getter falls back to another field when its value is missing.
 */
package com.vallezo.cityscape.model;

public class Visuel {
    private String mUrl170x100;
    private String mUrl170x200;
    private String mUrl170x300;
    private String mUrl340x200;
    private String mUrl510x300;
    private String mUrlFullScreen;
    private String mUrlList;


    public String getUrlFullScreen() {
        return mUrlFullScreen;
    }

    public void setUrlFullScreen(String urlFullScreen) {
        mUrlFullScreen = urlFullScreen;
    }

    public String getUrlList() {
        return mUrlList;
    }

    public void setUrlList(String urlList) {
        mUrlList = urlList;
    }

    public String getUrl170x100() {
        return mUrl170x100;
    }

    /**
     * These setters name their parameter like the field, so this is required; without it the
     * parameter would be assigned to itself and the field would stay null. setUrlFullScreen and
     * setUrlList avoid this by using different parameter names.
     */
    public void setUrl170x100(String mUrl170x100) {
        this.mUrl170x100 = mUrl170x100;
    }

    public String getUrl170x200() {
        return mUrl170x200;
    }

    public void setUrl170x200(String mUrl170x200) {
        this.mUrl170x200 = mUrl170x200;
    }

    public String getUrl170x300() {
        return mUrl170x300;
    }

    public void setUrl170x300(String mUrl170x300) {
        this.mUrl170x300 = mUrl170x300;
    }

    public String getUrl340x200() {
        return mUrl340x200;
    }

    public void setUrl340x200(String mUrl340x200) {
        this.mUrl340x200 = mUrl340x200;
    }

    public String getUrl510x300() {
        return mUrl510x300;
    }

    public void setUrl510x300(String mUrl510x300) {
        this.mUrl510x300 = mUrl510x300;
    }

}
