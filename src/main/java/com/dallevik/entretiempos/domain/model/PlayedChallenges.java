/*
 * Holds three read-only challenge counters, played, won and lost, that Gson fills from JSON; a
 * missing key leaves its counter at 0.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

public class PlayedChallenges {

    @SerializedName("played_challenges")
    private long mPlayedChallenges;

    @SerializedName("winned_challenges")
    private long mWinnedChallenges;

    @SerializedName("lost_challenges")
    private long mLostChallenges;

    public long getPlayedChallenges() {
        return mPlayedChallenges;
    }

    public long getWinnedChallenges() {
        return mWinnedChallenges;
    }

    public long getLostChallenges() {
        return mLostChallenges;
    }
}
