package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the Instagram user that InstagramAuthActivity hands to its callback.
 */
public class SocialUser {

    @SerializedName("id")
    private String id;
    @SerializedName("username")
    private String userName;

    public SocialUser(String id, String userName) {
        this.id = id;
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
