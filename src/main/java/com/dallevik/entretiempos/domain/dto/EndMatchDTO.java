/*
 * Gson-mapped result of ending a match: a message and a list of badges, read from the message and
 * badges keys. Either field is null when its key is absent.
 */
package com.dallevik.entretiempos.domain.dto;

import com.google.gson.annotations.SerializedName;
import com.dallevik.entretiempos.domain.model.Badge;

import java.io.Serializable;
import java.util.List;

public class EndMatchDTO implements Serializable {

    @SerializedName("message")
    private String mMessage;

    @SerializedName("badges")
    private List<Badge> mBadges;

    public List<Badge> getBadges() {
        return mBadges;
    }

    public String getMessage() {
        return mMessage;
    }
}
