/*
 * Holds one match record built by Gson from JSON: three ids and the creation date as strings, plus
 * the nested user_info object.
 */
package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

public class Match {

    /**
     * These ids are strings while MessageData keeps user ids as Integers, so comparing across the
     * two models needs a conversion.
     */
    @SerializedName("matches_id")
    private String matchesId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("other_id")
    private String otherId;
    @SerializedName("created_date")
    private String createdDate;
    /**
     * Null when the JSON has no user_info key.
     */
    @SerializedName("user_info")
    private UsersInfo userInfo;

    public String getMatchesId() {
        return matchesId;
    }

    public void setMatchesId(String matchesId) {
        this.matchesId = matchesId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public UsersInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UsersInfo userInfo) {
        this.userInfo = userInfo;
    }

}
