/*
 * Holds one feature entry as Gson reads it from JSON, with read-only getters and a public
 * no-argument constructor; two boolean flags come from the "android" and "ios" keys.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

public class Feature {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("text")
    private String mText;

    @SerializedName("link")
    private String mLink;

    @SerializedName("image")
    private String mImage;

    @SerializedName("id")
    private long mId;

    /**
     * A missing "android" or "ios" key leaves its flag false, so an entry with neither key reports
     * false for both.
     */
    @SerializedName("android")
    private boolean mAndroidDevice;

    @SerializedName("ios")
    private boolean mIosDevice;

    public Feature() {}

    public String getTitle() {
        return mTitle;
    }
    public String getText() {
        return mText;
    }
    public String getLink() {
        return mLink;
    }
    public String getImage() {
        return mImage;
    }
    public long getId() {
        return mId;
    }
    public boolean isAndroid() {
        return mAndroidDevice;
    }
    public boolean isIos() {
        return mIosDevice;
    }
}
