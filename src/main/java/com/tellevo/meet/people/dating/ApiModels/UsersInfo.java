/*
 * Another user's profile as Gson reads it from JSON, each field bound to the key in its
 * SerializedName annotation. It has only getters and no setters, so every value comes from
 * deserialization, and a key the JSON lacks leaves its field null.
 */
package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model for another user's public profile (user_info, matches, chats).
 */
public class UsersInfo implements Serializable {

    @SerializedName("user_id")
    private String userId;
    /**
     * A separate key from user_id; both are kept as the server sends them.
     */
    @SerializedName("user_unique_id")
    private String userUniqueId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("gender")
    private String gender;
    /**
     * Kept as the raw date string; nothing here turns it into an age.
     */
    @SerializedName("birth_date")
    private String birthDate;
    @SerializedName("bio")
    private String bio;
    @SerializedName("city")
    private String city;
    @SerializedName("education")
    private String education;
    @SerializedName("work")
    private String work;
    @SerializedName("relationship")
    private String relationship;
    /**
     * Taken as sent and never changed by this class.
     */
    @SerializedName("socket_id")
    private String socketId;
    /**
     * Null when the reply has no "images" key, so check it before reading the first image.
     */
    @SerializedName("images")
    private List<Image> images;

    public String getUserId() {
        return userId;
    }

    public String getUserUniqueId() {
        return userUniqueId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getBio() {
        return bio;
    }

    public String getCity() {
        return city;
    }

    public String getEducation() {
        return education;
    }

    public String getWork() {
        return work;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getSocketId() {
        return socketId;
    }

    public List<Image> getImages() {
        return images;
    }
}
