/*
 * Mutable holder for one Actualite record: each setter stores its argument as is and each getter
 * returns it, with no checks, so fields stay null, or 0 for the int id, until set.
 */
package com.vallezo.cityscape.model;

import java.util.ArrayList;

public class Actualite {
    private String mTitle;
    private int mNId;
    private String mBody;
    private String mChapo;
    private String mDescriptif;
    /**
     * Starts empty, so getVisuels returns a list until setVisuels stores null; the getter and
     * setter share the list reference without copying it.
     */
    private ArrayList<Visuel> mVisuels = new ArrayList<>();
    private String mUrlVisuelDefaut;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Unlike Architect, this id is an int.
     */
    public int getNId() {
        return mNId;
    }

    public void setNId(int nId) {
        this.mNId = nId;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getChapo() {
        return mChapo;
    }

    public void setChapo(String chapo) {
        this.mChapo = chapo;
    }

    public String getDescriptif() {
        return mDescriptif;
    }

    public void setDescriptif(String descriptif) {
        this.mDescriptif = descriptif;
    }

    public ArrayList<Visuel> getVisuels() {
        return mVisuels;
    }

    public void setVisuels(ArrayList<Visuel> visuels) {
        this.mVisuels = visuels;
    }

    public String getUrlVisuelDefaut() {
        return mUrlVisuelDefaut;
    }

    public void setUrlVisuelDefaut(String urlVisuelDefaut) {
        this.mUrlVisuelDefaut = urlVisuelDefaut;
    }
}
