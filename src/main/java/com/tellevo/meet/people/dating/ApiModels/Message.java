/*
 * Wraps one message-list response: top-level text and codes, a file base URL, and the MessageData
 * rows under data, all filled by Gson.
 */
package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Message {

    /**
     * Bound to the capitalized key "Message", unlike the lowercase message key in MessageData.
     */
    @SerializedName("Message")
    private String message;
    @SerializedName("en")
    private String en;
    @SerializedName("sc")
    private Integer sc;
    @SerializedName("file_base_url")
    private String fileBaseUrl;
    /**
     * Starts null and stays null when the response has no data key, so check it before iterating.
     */
    @SerializedName("data")
    private ArrayList<MessageData> data = null;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public Integer getSc() {
        return sc;
    }

    public void setSc(Integer sc) {
        this.sc = sc;
    }

    public String getFileBaseUrl() {
        return fileBaseUrl;
    }

    public void setFileBaseUrl(String fileBaseUrl) {
        this.fileBaseUrl = fileBaseUrl;
    }

    public ArrayList<MessageData> getData() {
        return data;
    }

    public void setData(ArrayList<MessageData> data) {
        this.data = data;
    }

}
