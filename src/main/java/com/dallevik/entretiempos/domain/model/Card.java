/*
 * Gson model of one game card: image, date and title strings, plus its own id and the id of its
 * card set, read from the JSON keys named in the annotations. It has no setters, and the long ids
 * default to 0 when a key is missing.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card implements Serializable {

    public Card() {
    }

    @SerializedName( "image" )
    private String mImage;

    @SerializedName( "date" )
    private String mDate;

    @SerializedName( "title" )
    private String mTitle;

    @SerializedName( "id" )
    private long mId;

    @SerializedName( "setId" )
    private long mSetId;




    public String getImage() {
        return mImage;
    }

    public String getDate() {
        return mDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getId() {
        return mId;
    }

    public long getSetId() {
        return mSetId;
    }
}
