/*
 * Collects the sign-up answers through setters, and Gson writes them out under the field names,
 * since only lng carries a SerializedName. A field that was never set stays null. The setters
 * follow no single naming style, but each writes exactly one field, except setLocation, which
 * writes five.
 */
package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up state carried from screen to screen (Constant.userData) and sent as the body of signup and
 * login_by_thirdparty; the field names are the JSON keys. The chosen photos stay on the device and go
 * through upload_image, so they are left out of the JSON.
 */
public class UserData {

    private String device_token;
    private String thirdparty_id;
    private String login_through;
    private String country_code;
    private String phone;
    private String first_name;
    private String last_name;
    private String email;
    private String gender;
    private String bio;
    private String birth_date;
    private String relationship;
    private String education;
    private String work;
    private String lat;
    /**
     * "long" is a Java keyword, so the field is lng and the annotation restores the JSON key.
     */
    @SerializedName("long")
    private String lng;
    private String city;
    private String state;
    private String country;
    /**
     * Transient keeps Gson from writing or reading the list. Starting it empty means getImgPaths
     * returns a list that can be added to before any setter runs.
     */
    private transient List<String> imgPaths = new ArrayList<>();

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    /**
     * The camel-case setter still fills thirdparty_id, which is the JSON key sent.
     */
    public void setThirdpartyId(String thirdparty_id) {
        this.thirdparty_id = thirdparty_id;
    }

    public void setLoginThrough(String login_through) {
        this.login_through = login_through;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setWork(String work) {
        this.work = work;
    }

    /**
     * All five location fields are set in one call, so a null argument clears a value set earlier.
     */
    public void setLocation(String lat, String lng, String city, String state, String country) {
        this.lat = lat;
        this.lng = lng;
        this.city = city;
        this.state = state;
        this.country = country;
    }

    /**
     * Returns the live list, so a caller that adds a path changes this object's list directly.
     */
    public List<String> getImgPaths() {
        return imgPaths;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here;
     * passing null makes getImgPaths return null.
     */
    public void setImgPaths(List<String> imgPaths) {
        this.imgPaths = imgPaths;
    }
}
