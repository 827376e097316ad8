/*
 * Holds the signed-in user's profile as Gson fills it from JSON, each field taking the key named
 * in its SerializedName annotation. The class has getters but no setters or constructor, so its
 * values arrive only through deserialization. Every scalar is kept as a String, coordinates,
 * distance and age range included, and callers parse what they need.
 */
package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model for the signed-in user, stored as JSON under "MainUser" in the preferences.
 */
public class MainUser implements Serializable {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_token")
    private String userToken;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("gender")
    private String gender;
    @SerializedName("birth_date")
    private String birthDate;
    @SerializedName("relationship")
    private String relationship;
    @SerializedName("education")
    private String education;
    @SerializedName("work")
    private String work;
    @SerializedName("looking_for")
    private String lookingFor;
    @SerializedName("age_range")
    private String ageRange;
    /**
     * Distance and age range stay as the server's text; any number is parsed by the caller, and a
     * key the JSON lacks leaves the field null.
     */
    @SerializedName("distance")
    private String distance;
    @SerializedName("lat")
    private String lat;
    /**
     * "long" is a Java keyword, so the key is mapped onto lng, and the getter that reads it is
     * getLong.
     */
    @SerializedName("long")
    private String lng;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("phone")
    private String phone;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("country")
    private String country;
    /**
     * Null when the JSON has no "images" key, since Gson leaves absent keys unset; callers should
     * check before iterating.
     */
    @SerializedName("images")
    private List<Image> images;

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getEducation() {
        return education;
    }

    public String getWork() {
        return work;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public String getDistance() {
        return distance;
    }

    public String getLat() {
        return lat;
    }

    /**
     * Returns the "long" key's value held in lng, as a String such as "-0.12" that callers parse.
     */
    public String getLong() {
        return lng;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public List<Image> getImages() {
        return images;
    }
}
