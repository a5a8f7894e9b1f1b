package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson fills this from the card set JSON; fields absent from the response keep Java defaults: null
 * strings and list, id 0.
 */
public class CardSet implements Serializable {

    @SerializedName("description")
    private String mDescription;

    @SerializedName("name")
    private String mName;

    @SerializedName("image")
    private String mImage;

    @SerializedName("id")
    private long mId;

    @SerializedName("cards")
    private List<Card> mCards;

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    public long getId() {
        return mId;
    }

    /**
     * Returns the stored list itself, so caller changes show up in this card set; null when "cards"
     * was absent.
     */
    public List<Card> getCards() {
        return mCards;
    }

}
