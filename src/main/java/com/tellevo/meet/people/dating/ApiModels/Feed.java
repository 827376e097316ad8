/*
 * Gson model of a user card: Gson fills the private fields by their @SerializedName keys, and the
 * class offers getters only. Age comes as a string. Any key missing from the JSON leaves its field
 * null, images included.
 */
package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one card of the feed and one row of the like-me list.
 */
public class Feed {

    @SerializedName("id")
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("gender")
    private String gender;
    @SerializedName("age")
    private String age;
    @SerializedName("city")
    private String city;
    /**
     * Each entry is an Image holding a photo id and url; the list is null when the key is absent.
     */
    @SerializedName("images")
    private List<Image> images;

    public String getId() {
        return id;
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

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public List<Image> getImages() {
        return images;
    }
}
