/*
 * Mutable holder for a city, set field by field. Callers read back the title, the nid and the
 * localisation; the title feeds the city picker rows and the detected-city label.
 */
package com.vallezo.cityscape.model;

/**
 * A city of the guide. Its localisation is null when the service gave none.
 */
public class Ville {
    private String mTitle;
    /**
     * The numeric id of the city, 0 until setNid is called.
     */
    private int mNid;
    private String mType;
    private String mLanguage;
    private String mFieldNom;
    private Localisation mLocalisation;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getNid() {
        return mNid;
    }

    public void setNid(int nid) {
        mNid = nid;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setFieldNom(String fieldNom) {
        mFieldNom = fieldNom;
    }

    public Localisation getLocalisation() {
        return mLocalisation;
    }

    public void setLocalisation(Localisation localisation) {
        mLocalisation = localisation;
    }
}
