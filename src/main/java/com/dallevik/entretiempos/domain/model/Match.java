/*
 * Models one match read from JSON: card set, optional challenge, points, card outcome lists,
 * status and flags. The enum maps the JSON strings "0", "1" and "2" to CLOSE, OPEN and PLAYING.
 * setChallenge is the only mutator and changes what isFromChallenge and compareChallenges see.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Match implements Serializable {

    public enum MatchStatus {
        @SerializedName("0")
        CLOSE,
        @SerializedName("1")
        OPEN,
        @SerializedName("2")
        PLAYING
    }

    @SerializedName("from_challenge")
    private boolean mFromChallenge;

    @SerializedName("points")
    private long mPoints;

    @SerializedName("correct_cards")
    private List<Integer> mCorrectCards;

    @SerializedName("incorrect_cards")
    private List<Integer> mIncorrectCards;

    @SerializedName("cardSet")
    private CardSet mCardSet;

    @SerializedName("challenge")
    private Challenge mChallenge;

    @SerializedName("date")
    private String mCreationDate;

    @SerializedName("status")
    private MatchStatus mStatus;

    @SerializedName("expired")
    private boolean mExpired;

    @SerializedName("daily_matches")
    private long mDailyMatches;

    @SerializedName("id")
    private long mId;

    @SerializedName("allow_transaction")
    private boolean mAllowTransaction;

    /**
     * Autoboxes the primitive flag, so the result is never null; it is false when
     * "allow_transaction" is missing.
     */
    public Boolean getAllowTransaction() {
        return mAllowTransaction;
    }

    /**
     * True if the JSON flag is set or a challenge object is attached, so a match with a challenge
     * counts even when "from_challenge" is false or missing.
     */
    public boolean isFromChallenge() {
        return mFromChallenge || mChallenge != null;
    }

    public long getDailyMatches() {
        return mDailyMatches;
    }

    public long getId() {
        return mId;
    }

    public CardSet getCardSet() {
        return mCardSet;
    }

    public long getPoints() {
        return mPoints;
    }

    public Challenge getChallenge() {
        return mChallenge;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public MatchStatus getStatus() {
        return mStatus;
    }

    public boolean isExpired() {
        return mExpired;
    }

    /**
     * isOpen and isClose are both false for PLAYING and for a null status.
     */
    public boolean isOpen()  { return mStatus == MatchStatus.OPEN; }

    public boolean isClose()  { return mStatus == MatchStatus.CLOSE; }

    public void setChallenge(Challenge challenge) {
        mChallenge = challenge;
    }

    /**
     * Compares challenge ids only; both this match and the argument must hold a non-null
     * challenge, or NullPointerException is thrown.
     */
    public boolean compareChallenges(Match match) {
        return getChallenge().getId() == match.getChallenge().getId();
    }
}
