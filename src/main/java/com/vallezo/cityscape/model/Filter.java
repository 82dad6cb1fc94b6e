/*
 * Mutable pair of a term id and a name, both Strings that stay null until their setters run.
 */
package com.vallezo.cityscape.model;

public class Filter {
    private String mTId;
    private String mName;

    public String getTId() {
        return mTId;
    }

    public void setTId(String tId) {
        mTId = tId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
