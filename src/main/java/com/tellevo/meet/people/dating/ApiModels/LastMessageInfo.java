package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for the newest message of a chat; null when the chat has none.
 */
public class LastMessageInfo implements Serializable {

    @SerializedName("message_type")
    private String messageType;
    @SerializedName("message")
    private String message;
    @SerializedName("created_date")
    private String createdDate;

    public String getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
