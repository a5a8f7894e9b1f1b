/*
 * Describes a friend entry read from JSON, with rank, points, crown and image, plus a constructor
 * that builds one locally from an id, image, rank and points.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Friend implements Serializable {

    @SerializedName("name")
    private String mName;

    @SerializedName("id")
    private long mId;

    @SerializedName("rank")
    private long mRank;

    @SerializedName("average_points")
    private long mAveragePoints;

    @SerializedName("crown")
    private long mCrown;

    /**
     * Boxed unlike the other counters, so a missing or JSON null "points" stays null instead of 0.
     */
    @SerializedName("points")
    private Long mPoints;

    @SerializedName("image")
    private String mImage;

    @SerializedName("isWinner")
    private boolean mIsWiner;

    public boolean isWiner() {
        return mIsWiner;
    }
    public long getRank() {
        return mRank;
    }
    public Long getPoints() { return mPoints; }
    public long getId() { return mId; }
    public long getCrown() { return mCrown; }
    public String getName() { return mName; }
    public long getAveragePoints() { return mAveragePoints; }
    public String getImage() { return mImage; }

    /**
     * Returns the text before the first space, e.g. "Ana Ruiz" gives "Ana"; a name without spaces
     * comes back whole, and the null name the constructor leaves throws NullPointerException.
     */
    public String getFirstName() {
        return mName.split(" ")[0];
    }

    public Friend(long id, String image, long rank, Long points) {
        mId = id;
        mImage = image;
        mRank = rank;
        mPoints = points;
    }

}
