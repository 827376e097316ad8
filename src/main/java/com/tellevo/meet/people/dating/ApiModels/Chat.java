/*
 * Holds one chat-list entry as Gson builds it from JSON, binding each field to a snake_case key
 * through @SerializedName and exposing it through plain getters and setters with no logic. It
 * implements Serializable so an instance can go through Java serialization. The nested UsersInfo
 * and LastMessageInfo objects are serialized with it, so their types must be serializable too.
 */
package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Chat implements Serializable{

    /**
     * The ids, the creator fields and the creation time stay raw strings from the JSON, and
     * nothing here parses or checks them.
     */
    @SerializedName("chat_id")
    private String chatId;
    /**
     * unread_count arrives as text and unread_counter as an Integer. Gson fills each from its own
     * key, and either stays null when the response omits it.
     */
    @SerializedName("unread_count")
    private String unreadCount;
    @SerializedName("chat_created_by")
    private String chatCreatedBy;
    @SerializedName("chat_created_to")
    private String chatCreatedTo;
    @SerializedName("chat_req_accept")
    private String chatReqAccept;
    @SerializedName("chat_created_time")
    private String chatCreatedTime;
    /**
     * Left null when the JSON has no user_info or last_message_info object.
     */
    @SerializedName("user_info")
    private UsersInfo userInfo;
    @SerializedName("last_message_info")
    private LastMessageInfo lastMessageInfo;
    @SerializedName("unread_counter")
    private Integer unreadCounter;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getChatCreatedBy() {
        return chatCreatedBy;
    }

    public void setChatCreatedBy(String chatCreatedBy) {
        this.chatCreatedBy = chatCreatedBy;
    }

    public String getChatCreatedTo() {
        return chatCreatedTo;
    }

    public void setChatCreatedTo(String chatCreatedTo) {
        this.chatCreatedTo = chatCreatedTo;
    }

    public String getChatReqAccept() {
        return chatReqAccept;
    }

    public void setChatReqAccept(String chatReqAccept) {
        this.chatReqAccept = chatReqAccept;
    }

    public String getChatCreatedTime() {
        return chatCreatedTime;
    }

    public void setChatCreatedTime(String chatCreatedTime) {
        this.chatCreatedTime = chatCreatedTime;
    }

    public UsersInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UsersInfo userInfo) {
        this.userInfo = userInfo;
    }

    public LastMessageInfo getLastMessageInfo() {
        return lastMessageInfo;
    }

    public void setLastMessageInfo(LastMessageInfo lastMessageInfo) {
        this.lastMessageInfo = lastMessageInfo;
    }

    public Integer getUnreadCounter() {
        return unreadCounter;
    }

    public void setUnreadCounter(Integer unreadCounter) {
        this.unreadCounter = unreadCounter;
    }

}
