/*
 * Gson model of one achievement record that links a user to a badge: its date string, own id,
 * badge id, user id and the embedded badge. A missing badge_id leaves mBadgeId null, while the
 * long ids default to 0.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

public class Achievement {

    @SerializedName( "date" )
    private String mDate;


    @SerializedName( "id" )
    private long mId;

    @SerializedName( "badge_id" )
    private Integer mBadgeId;

    @SerializedName( "user_id" )
    private long mUserId;

    @SerializedName( "badge" )
    private Badge mBadge;

    public String getDate() {
        return mDate;
    }

    public long getId() {
        return mId;
    }

    public Integer getBadgeId() {
        return mBadgeId;
    }

    public long getUserId() {
        return mUserId;
    }

    public Badge getBadge() {
        return mBadge;
    }
}
