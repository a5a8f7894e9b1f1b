/*
 * Models a user profile as Gson reads it from JSON: identity and account fields, privacy setting,
 * achievements, friends, coin and point totals, and card statistics. Most members are read-only
 * getters; the coin balance is the one value changed in place, through setCoins, addCoins and
 * spendCoins, so code sharing an instance sees each other's updates. isPublic, getFirstName and
 * isFacebookLinked derive their answers from the stored fields.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserData {

    /**
     * Each constant serializes under its own name and keeps that same text as its description, so
     * PRIVATE.getDescription() returns "PRIVATE".
     */
    public enum PrivacyType {

        @SerializedName("PUBLIC")
        PUBLIC("PUBLIC"),

        @SerializedName("PRIVATE")
        PRIVATE("PRIVATE");

        private String mDescription;

        private PrivacyType(String description) {
            mDescription = description;
        }

        public String getDescription() {
            return mDescription;
        }

    }

    /**
     * Null when "privacy" is absent from the JSON, which makes isPublic return false.
     */
    @SerializedName("privacy")
    private PrivacyType mPrivacyType;

    @SerializedName("achievements")
    private List<Achievement> mAchievements;

    @SerializedName("friends")
    private List<Friend> mFriends;

    @SerializedName("FBLinked")
    private boolean mFBLinked;

    @SerializedName("name")
    private String mName;

    @SerializedName("lastName")
    private String mLastName;

    @SerializedName("image")
    private String mImage;

    @SerializedName("points")
    private long mPoints;

    @SerializedName("password")
    private String mPassword;

    @SerializedName("nickName")
    private String mNickName;

    @SerializedName("coins")
    private long mCoins;

    @SerializedName("daily_matches")
    private long mDailyMatches;

    @SerializedName("correct_cards")
    private long mCorrectCards;

    @SerializedName("incorrect_cards")
    private long mIncorrectCards;

    @SerializedName("cards_in_80")
    private long mCardsIn80;

    @SerializedName("cards_in_90")
    private long mCardsIn90;

    @SerializedName("cards_before_1950")
    private long mCardsBefore1950;

    @SerializedName("cards_after_2000")
    private long mCardsAfter2000;

    @SerializedName("realm")
    private String mRealm;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("emailVerified")
    private boolean mEmailVerified;

    @SerializedName("verificationToken")
    private String mVerificationToken;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("created")
    private String mCreated;

    @SerializedName("lastUpdated")
    private String mLastUpdated;

    /**
     * The numeric user id comes from "userId", while the JSON "id" key fills mAccessToken below,
     * so getId() and getAccessToken() read different keys.
     */
    @SerializedName("userId")
    private long mId;

    @SerializedName("id")
    private String mAccessToken;

    public List<Achievement> getAchievements() { return mAchievements; }

    public List<Friend> getFriends() { return mFriends; }

    public boolean getFBLinked() { return mFBLinked; }

    public String getName() { return mName; }

    public String getImage() { return mImage; }

    public long getPoints() { return mPoints; }

    public String getPassword() { return mPassword; }

    public String getNickName() { return mNickName; }

    public long getCoins() { return mCoins; }

    /**
     * Overwrites the balance outright, unlike addCoins and spendCoins, which adjust it relative to
     * the current value.
     */
    public void setCoins(long newValue) { mCoins = newValue; }

    public long getDailyMatches() { return mDailyMatches; }

    public String getLastName() { return mLastName; }

    public long getCorrectCards() {
        return mCorrectCards;
    }

    public long getIncorrectCards() {
        return mIncorrectCards;
    }

    public long getCardsIn80() {
        return mCardsIn80;
    }

    public long getCardsIn90() {
        return mCardsIn90;
    }

    public long getCardsBefore1950() {
        return mCardsBefore1950;
    }

    public long getCardsAfter2000() {
        return mCardsAfter2000;
    }

    public String getRealm() {
        return mRealm;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isEmailVerified() {
        return mEmailVerified;
    }

    public String getVerificationToken() {
        return mVerificationToken;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getCreated() {
        return mCreated;
    }

    public String getLastUpdated() {
        return mLastUpdated;
    }

    public long getId() {
        return mId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Reads the same field as getFBLinked; both return false when "FBLinked" is missing.
     */
    public boolean isFacebookLinked () {
        return mFBLinked;
    }

    /**
     * Same split as in Friend: text before the first space, e.g. "Luis Gómez" gives "Luis"; a null
     * name throws NullPointerException.
     */
    public String getFirstName() {
        return mName.split(" ")[0];
    }

    /**
     * No bounds are checked: adding a negative amount lowers the balance, and a sum past
     * Long.MAX_VALUE wraps to a negative number.
     */
    public void addCoins(long coins) {
        mCoins += coins;
    }

    /**
     * Also unchecked, so spending 30 from a balance of 20 leaves -10; any limit has to be enforced
     * by the caller.
     */
    public void spendCoins(long coins) {
        mCoins -= coins;
    }

    public PrivacyType getPrivacyType() {
        return mPrivacyType;
    }

    /**
     * False both for PRIVATE and for a null privacy type.
     */
    public boolean isPublic() {
        return mPrivacyType == PrivacyType.PUBLIC;
    }

}
