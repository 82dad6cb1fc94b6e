/*
 * Mutable holder for one Balade record, combining text fields, a theme id and value pair, a
 * Localisation, Video objects and lists of ids and URLs. Each setter stores its argument as is and
 * each getter returns it, with no validation or cross-field checks, so nothing keeps mThemeTid and
 * mThemeValue consistent with each other. Strings and objects start null and ints start at 0, so 0
 * cannot be told apart from an unset id. No equals or hashCode is defined, so instances compare by
 * identity.
 */
package com.vallezo.cityscape.model;

import java.util.ArrayList;

public class Balade {
    private String mTitle;
    private int mNid;
    private String mType;
    private String mFieldNom;
    private String mFieldChapo;
    private String mFieldDescriptif;
    private int mThemeTid;
    private String mThemeValue;
    private String mFieldDuree;
    private String mFieldDistance;
    /**
     * Boxed Integer values rather than Batiment objects; a null element throws
     * NullPointerException when unboxed to int. Starts empty so the getter does not return null
     * until a setter passes null.
     */
    private ArrayList<Integer> mBatimentsId = new ArrayList<>();
    private Localisation mLocalisation;
    private String mQuartierValue;
    private String mKmlUrl;
    private String mPartenaires;
    /**
     * Like the other list fields, starts empty and is returned live by its getter, so callers that
     * add to it change this Balade directly.
     */
    private ArrayList<String> mCommentairesAudios = new ArrayList<>();
    private String mUrlVisuelDefaut;
    private ArrayList<Video> mVideosTransition = new ArrayList<>();
    /**
     * Same boxed-Integer form as mBatimentsId.
     */
    private ArrayList<Integer> mBaladesSimilaires = new ArrayList<>();
    private int mVilleId;
    private Video mVideoQuartier;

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

    public int getThemeTid() {
        return mThemeTid;
    }

    /**
     * The parameter is named themeId but is stored in mThemeTid.
     */
    public void setThemeTid(int themeId) {
        this.mThemeTid = themeId;
    }

    public String getThemeValue() {
        return mThemeValue;
    }

    public void setThemeValue(String themeValue) {
        this.mThemeValue = themeValue;
    }

    public String getFieldDuree() {
        return mFieldDuree;
    }

    public void setFieldDuree(String fieldDuree) {
        this.mFieldDuree = fieldDuree;
    }

    public String getFieldDistance() {
        return mFieldDistance;
    }

    public void setFieldDistance(String fieldDistance) {
        this.mFieldDistance = fieldDistance;
    }

    public ArrayList<Integer> getBatimentsId() {
        return mBatimentsId;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setBatimentsId(ArrayList<Integer> batimentsId) {
        this.mBatimentsId = batimentsId;
    }

    public Localisation getLocalisation() {
        return mLocalisation;
    }

    public void setLocalisation(Localisation localisation) {
        this.mLocalisation = localisation;
    }

    public String getQuartierValue() {
        return mQuartierValue;
    }

    public void setQuartierValue(String quartierValue) {
        this.mQuartierValue = quartierValue;
    }

    public String getKmlUrl() {
        return mKmlUrl;
    }

    public void setKmlUrl(String kmlUrl) {
        this.mKmlUrl = kmlUrl;
    }

    public String getPartenaires() {
        return mPartenaires;
    }

    public void setPartenaires(String partenaires) {
        this.mPartenaires = partenaires;
    }

    public ArrayList<String> getCommentairesAudios() {
        return mCommentairesAudios;
    }

    public void setCommentairesAudios(ArrayList<String> commentairesAudios) {
        this.mCommentairesAudios = commentairesAudios;
    }

    public String getUrlVisuelDefaut() {
        return mUrlVisuelDefaut;
    }

    public void setUrlVisuelDefaut(String urlVisuelDefaut) {
        this.mUrlVisuelDefaut = urlVisuelDefaut;
    }

    public ArrayList<Video> getVideosTransition() {
        return mVideosTransition;
    }

    public void setVideosTransition(ArrayList<Video> videosTransition) {
        this.mVideosTransition = videosTransition;
    }

    public ArrayList<Integer> getBaladesSimilaires() {
        return mBaladesSimilaires;
    }

    public void setBaladesSimilaires(ArrayList<Integer> baladesSimilaires) {
        this.mBaladesSimilaires = baladesSimilaires;
    }

    public int getVilleId() {
        return mVilleId;
    }

    public void setVilleId(int villeId) {
        this.mVilleId = villeId;
    }

    public Video getVideoQuartier() {
        return mVideoQuartier;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field; without it the parameter would be assigned to itself and the field would
     * stay null.
     */
    public void setVideoQuartier(Video mVideoQuartier) {
        this.mVideoQuartier = mVideoQuartier;
    }
}
