/*
 * Mutable holder for one video's title, base id, URL, session id and thumbnail, all Strings that
 * are null until set. Setters store values without checks, so nothing keeps mUrl consistent with
 * mBaseId or mSessionId.
 */
package com.vallezo.cityscape.model;

public class Video {
    private String mTitle;
    private String mBaseId;
    private String mUrl;
    private String mSessionId;
    private String mThumb;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getBaseId() {
        return mBaseId;
    }

    public void setBaseId(String baseId) {
        this.mBaseId = baseId;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String thumb) {
        this.mThumb = thumb;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
