package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one photo of a user: its id and its full http url.
 */
public class Image implements Serializable {

    @SerializedName("photo_id")
    private String photoId;
    @SerializedName("url")
    private String url;

    public String getPhotoId() {
        return photoId;
    }

    public String getUrl() {
        return url;
    }
}
