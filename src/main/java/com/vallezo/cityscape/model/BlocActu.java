/*
 * Mutable bean with getters and setters only and no checking, so an unset link reads 0 and unset
 * strings read null.
 */
package com.vallezo.cityscape.model;

/**
 * A home-screen tile of the detected city. The content type names what the link points to (a
 * balade or a batiment) and the link is that content's nid.
 */
public class BlocActu {
    private String mContenuType;
    /**
     * An nid, meaningful only together with mContenuType.
     */
    private int mLink;
    private String mTitle;
    private String mImageUrl;

    public String getContenuType() {
        return mContenuType;
    }

    public void setContenuType(String contenuType) {
        mContenuType = contenuType;
    }

    public int getLink() {
        return mLink;
    }

    public void setLink(int link) {
        mLink = link;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}
