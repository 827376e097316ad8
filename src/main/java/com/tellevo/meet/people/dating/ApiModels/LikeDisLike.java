package com.tellevo.meet.people.dating.ApiModels;

/**
 * Request body of like_dislike; the field names are the JSON keys. Action "1" likes, "2" dislikes.
 */
public class LikeDisLike {

    private String user_id;
    private String user_token;
    private String id;
    private String action;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
