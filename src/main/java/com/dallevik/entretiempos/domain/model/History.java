/*
 * Holds a named summary of points, coins, correct and incorrect card counts, and a list of
 * challenges, all read from JSON by Gson and exposed read-only.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class History {

    @SerializedName("name")
    private String mName;

    @SerializedName("points")
    private long mPoints;

    @SerializedName("coins")
    private long mCoins;

    @SerializedName("correct_cards")
    private long mCorrectCards;

    @SerializedName("incorrect_cards")
    private long mIncorrectCards;

    @SerializedName("challenges")
    private List<Challenge> mChallenge;

    public String getName() {
        return mName;
    }

    public long getPoints() {
        return mPoints;
    }

    public long getCoins() {
        return mCoins;
    }

    public long getCorrectCards() {
        return mCorrectCards;
    }

    public long getIncorrectCards() {
        return mIncorrectCards;
    }

    /**
     * Returns the stored list itself, or null when "challenges" was absent.
     */
    public List<Challenge> getChallenge() {
        return mChallenge;
    }
}
