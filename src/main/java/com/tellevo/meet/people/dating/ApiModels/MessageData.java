/*
 * Holds one chat message as it moves between JSON and the local Database. Most fields are bound to
 * snake_case keys by Gson. successSend, baseUrl and isFailed carry no @SerializedName, so Gson
 * fills them only from keys spelled like the field names; otherwise they are set through their
 * setters. Database writes every field except the two usernames into its Chat table, rebuilds
 * instances in getAllChat and finds rows by messageLocalKey. The Integer fields are boxed and can
 * be null, and Database writes null as SQL NULL only for id and messageDeletedBy.
 */
package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

public class MessageData {

    /**
     * Server row id, separate from the String messageId. Database stores it as text in column id
     * and reads a NULL column back as null.
     */
    @SerializedName("id")
    private Integer id;
    /**
     * Database stores messageTo and messageBy as decimal text and parses them back with
     * Integer.valueOf.
     */
    @SerializedName("message_to")
    private Integer messageTo;
    @SerializedName("message_by")
    private Integer messageBy;
    /**
     * The two usernames have no column in Database's Chat table, so messages read back through
     * getAllChat have them null.
     */
    @SerializedName("message_to_username")
    private String messageToUsername;
    @SerializedName("message_by_username")
    private String messageByUsername;
    @SerializedName("message")
    private String message;
    @SerializedName("message_files")
    private String messageFiles;
    @SerializedName("message_type")
    private Integer messageType;
    @SerializedName("message_id")
    private String messageId;
    @SerializedName("chat_id")
    private Integer chatId;
    @SerializedName("localtime")
    private String localtime;
    /**
     * addChat writes status, messageDeletedBy and createdDate, but updateChat leaves those three
     * columns as they were.
     */
    @SerializedName("status")
    private Integer status;
    @SerializedName("message_deleted_by")
    private Integer messageDeletedBy;
    @SerializedName("created_date")
    private String createdDate;
    /**
     * Primary key of Database's Chat table. addChat, updateChat and deleteChat all locate rows by
     * it, so it has to be set and unique before a message is stored.
     */
    @SerializedName("message_local_key")
    private String messageLocalKey;
    /**
     * Database saves this as 1 or 0 in success_send, and isFailed likewise in failed_send. Only a
     * stored 1 reads back as true.
     */
    private boolean successSend;
    private String baseUrl;
    private boolean isFailed;

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isSuccessSend() {
        return successSend;
    }

    public void setSuccessSend(boolean successSend) {
        this.successSend = successSend;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMessageTo() {
        return messageTo;
    }

    public void setMessageTo(Integer messageTo) {
        this.messageTo = messageTo;
    }

    public Integer getMessageBy() {
        return messageBy;
    }

    public void setMessageBy(Integer messageBy) {
        this.messageBy = messageBy;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageFiles() {
        return messageFiles;
    }

    public void setMessageFiles(String messageFiles) {
        this.messageFiles = messageFiles;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Integer getChatId() {
        return chatId;
    }

    public void setChatId(Integer chatId) {
        this.chatId = chatId;
    }

    public String getMessageLocalKey() {
        return messageLocalKey;
    }

    public void setMessageLocalKey(String messageLocalKey) {
        this.messageLocalKey = messageLocalKey;
    }

    public String getLocaltime() {
        return localtime;
    }

    public void setLocaltime(String localtime) {
        this.localtime = localtime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getMessageDeletedBy() {
        return messageDeletedBy;
    }

    public void setMessageDeletedBy(Integer messageDeletedBy) {
        this.messageDeletedBy = messageDeletedBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getMessageByUsername() {
        return messageByUsername;
    }

    public void setMessageByUsername(String messageByUsername) {
        this.messageByUsername = messageByUsername;
    }

    public String getMessageToUsername() {
        return messageToUsername;
    }

    public void setMessageToUsername(String messageToUsername) {
        this.messageToUsername = messageToUsername;
    }

}
