/*
 * Gson model of a challenge between friends: its creator, participant list, status, dates, image,
 * points and ranking. The status is read from the strings 0 and 1 into CLOSE and OPEN. The helper
 * methods search the friends list to find the creator or the winner.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Challenge implements Serializable{

    /**
     * Gson maps the JSON value "0" to CLOSE and "1" to OPEN through the constant annotations; any
     * other value leaves the status null.
     */
    public static enum ChallengeStatus {
        @SerializedName( "0" )
        CLOSE,
        @SerializedName( "1" )
        OPEN
    }

    @SerializedName( "userId" )
    private long mUserCreatorId;

    @SerializedName( "status" )
    private ChallengeStatus mStatus;

    @SerializedName( "name" )
    private String mName;


    @SerializedName( "creatorUser" )
    private Friend mCreatorUser;

    @SerializedName( "date" )
    private String mCreationDate;

    @SerializedName( "expires" )
    private String mExpires;

    @SerializedName( "image" )
    private String mImage;

    @SerializedName( "friends" )
    private List<Friend> mFriends;

    @SerializedName( "points" )
    private long mPoints;

    @SerializedName( "id" )
    private long mId;

    @SerializedName( "ranking" )
    private List<Integer> mRanking;

    @SerializedName( "expired" )
    private boolean mExpired;


    public Friend getCreatorUser() {
        return mCreatorUser;
    }

    public long getPoints() {
        return mPoints;
    }

    /**
     * Reads the id from the embedded creatorUser object, not from the userId field, so
     * mCreatorUser must be non-null.
     */
    public long getUserCreatorId() {
        return mCreatorUser.getId();
    }

    public String getExpires() {
        return mExpires;
    }

    public String getImage() {
        return mImage;
    }

    public String getName() {
        return mName;
    }

    public List<Friend> getFriends() {
        return mFriends;
    }

    public List<Integer> getRanking() {
        return mRanking;
    }

    public long getId() {
        return mId;
    }

    public boolean isExpired() {
        return mExpired;
    }

    /**
     * Returns the first friend whose id equals the creator's id, or null when none matches. Both
     * mFriends and mCreatorUser must be set.
     */
    public Friend getUserCreator() {
        Friend userCreator = null;
        for ( Friend friend : mFriends ) {
            if ( friend.getId() == getUserCreatorId() ) {
                userCreator = friend;
                break;
            }
        }

        return userCreator;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public ChallengeStatus getStatus() {
        return mStatus;
    }

    /**
     * A null status counts as not open.
     */
    public boolean isOpen() {
        return this.mStatus == ChallengeStatus.OPEN;
    }

    /**
     * Returns the first friend flagged as winner, in list order, or null when nobody is flagged.
     */
    public Friend getWinner() {
        for (Friend friend : mFriends) {
            if(friend.isWiner()) {
                return friend;
            }
        }
        return null;
    }
}
