/*
 * Mutable holder for one Batiment record, bundling text fields, type and architect id/value pairs,
 * a Localisation, a list of Visuel entries, four separate Video slots and several URL strings.
 * Every setter stores its argument as is and every getter returns it, with no validation, so
 * paired fields such as mTypeTid and mTypeValue can disagree. Object fields start null and ints at
 * 0, and no equals or hashCode is defined, so instances compare by identity.
 */
package com.vallezo.cityscape.model;

import java.util.ArrayList;

public class Batiment {
    private String mTitle;
    private int mNid;
    private String mType;
    private String mFieldNom;
    private String mFieldChapo;
    private String mFieldDescriptif;
    private int mTypeTid;
    private String mTypeValue;
    /**
     * Kept as an int while Architect stores its id as a String, so matching the two needs a
     * conversion; 0 here also means never set.
     */
    private int mArchitecteId;
    private String mArchitecteValue;
    private Localisation mLocalisation;
    /**
     * The only collection field; it starts empty, and getVisuels returns this same list, so
     * callers adding to it change the Batiment. setVisuels keeps the caller's reference, and
     * passing null makes getVisuels return null.
     */
    private ArrayList<Visuel> mVisuels = new ArrayList<>();
    /**
     * mVideo, mVideoArchi, mVideoQuartier and mVideoToutImage are independent references; each is
     * null until its own setter runs, and none falls back to another.
     */
    private Video mVideo;
    private Video mVideoArchi;
    private Video mVideoQuartier;
    private String mInfosGenerales;
    private String mPartenaires;
    /**
     * Spelled Visual here while Actualite and Balade use UrlVisuelDefaut, so code reading the
     * default visual of all three must call differently named getters.
     */
    private String mUrlVisualDefaut;
    private String mUrlVisualGauche;
    private String mUrlVisualDroite;
    private String mObj3DUrl;
    private Video mVideoToutImage;
    /**
     * Plain int with no range check; any value, including a negative one, is accepted.
     */
    private int mTemplateId;
    private int mVilleId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getNid() {
        return mNid;
    }

    public void setNid(int nid) {
        this.mNid = nid;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getFieldNom() {
        return mFieldNom;
    }

    public void setFieldNom(String fieldNom) {
        this.mFieldNom = fieldNom;
    }

    public String getFieldChapo() {
        return mFieldChapo;
    }

    public void setFieldChapo(String fieldChapo) {
        this.mFieldChapo = fieldChapo;
    }

    public String getFieldDescriptif() {
        return mFieldDescriptif;
    }

    public void setFieldDescriptif(String fieldDescriptif) {
        this.mFieldDescriptif = fieldDescriptif;
    }

    public int getTypeTid() {
        return mTypeTid;
    }

    public void setTypeTid(int typeTid) {
        this.mTypeTid = typeTid;
    }

    public String getTypeValue() {
        return mTypeValue;
    }

    public void setTypeValue(String typeValue) {
        this.mTypeValue = typeValue;
    }

    public int getArchitecteId() {
        return mArchitecteId;
    }

    public void setArchitecteId(int architecteId) {
        this.mArchitecteId = architecteId;
    }

    public Localisation getLocalisation() {
        return mLocalisation;
    }

    public void setLocalisation(Localisation localisation) {
        this.mLocalisation = localisation;
    }

    public ArrayList<Visuel> getVisuels() {
        return mVisuels;
    }

    public void setVisuels(ArrayList<Visuel> visuels) {
        this.mVisuels = visuels;
    }

    public Video getVideo() {
        return mVideo;
    }

    public void setVideo(Video video) {
        this.mVideo = video;
    }

    public Video getVideoArchi() {
        return mVideoArchi;
    }

    public void setVideoArchi(Video videoArchi) {
        this.mVideoArchi = videoArchi;
    }

    public Video getVideoQuartier() {
        return mVideoQuartier;
    }

    public void setVideoQuartier(Video videoQuartier) {
        this.mVideoQuartier = videoQuartier;
    }

    public String getArchitecteValue() {
        return mArchitecteValue;
    }

    /**
     * The stored name is not tied to mArchitecteId; setting one leaves the other unchanged.
     */
    public void setArchitecteValue(String architecteValue) {
        this.mArchitecteValue = architecteValue;
    }

    public String getInfosGenerales() {
        return mInfosGenerales;
    }

    public void setInfosGenerales(String infosGenerales) {
        this.mInfosGenerales = infosGenerales;
    }

    public String getPartenaires() {
        return mPartenaires;
    }

    public void setPartenaires(String partenaires) {
        this.mPartenaires = partenaires;
    }

    public int getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(int templateId) {
        this.mTemplateId = templateId;
    }

    public Video getVideoToutImage() {
        return mVideoToutImage;
    }

    public void setVideoToutImage(Video videoToutImage) {
        this.mVideoToutImage = videoToutImage;
    }

    public String getUrlVisualDefaut() {
        return mUrlVisualDefaut;
    }

    public void setUrlVisualDefaut(String urlVisualDefaut) {
        this.mUrlVisualDefaut = urlVisualDefaut;
    }

    /**
     * Returns whatever string was set, with no check that it is a URL.
     */
    public String getObj3DUrl() {
        return mObj3DUrl;
    }

    public void setObj3DUrl(String obj3DUrl) {
        this.mObj3DUrl = obj3DUrl;
    }

    public String getUrlVisualGauche() {
        return mUrlVisualGauche;
    }

    public void setUrlVisualGauche(String urlVisualGauche) {
        this.mUrlVisualGauche = urlVisualGauche;
    }

    public String getUrlVisualDroite() {
        return mUrlVisualDroite;
    }

    public void setUrlVisualDroite(String urlVisualDroite) {
        this.mUrlVisualDroite = urlVisualDroite;
    }

    public int getVilleId() {
        return mVilleId;
    }

    public void setVilleId(int villeId) {
        this.mVilleId = villeId;
    }
}
