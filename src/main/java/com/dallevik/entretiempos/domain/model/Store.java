/*
 * Describes one store item read from JSON by Gson, with name, description, image, a numeric id and
 * a separate "idPlayStore" string identifier.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;

public class Store {

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("idPlayStore")
    private String mIdPlayStore;

    /**
     * The price stays a string exactly as sent, so no numeric parsing or currency handling happens
     * here.
     */
    @SerializedName("price")
    private String mPrice;

    @SerializedName("image")
    private String mImage;

    @SerializedName("id")
    private long mId;

    public Store() {}

    public String getName() {
        return mName;
    }
    public String getDescription() {
        return mDescription;
    }
    public String getIdPlayStore() {
        return mIdPlayStore;
    }
    public String getPrice() {
        return mPrice;
    }
    public String getImage() {
        return mImage;
    }
    public long getId() {
        return mId;
    }

}
