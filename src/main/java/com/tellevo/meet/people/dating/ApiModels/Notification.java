package com.tellevo.meet.people.dating.ApiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one row of the notification list; the date is "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class Notification {

    @SerializedName("noti_msg")
    private String notiMsg;
    @SerializedName("noti_date")
    private String notiDate;
    @SerializedName("noti_send_by")
    private String notiSendBy;
    @SerializedName("images")
    private List<Image> images;

    public String getNotiMsg() {
        return notiMsg;
    }

    public String getNotiDate() {
        return notiDate;
    }

    public String getNotiSendBy() {
        return notiSendBy;
    }

    public List<Image> getImages() {
        return images;
    }
}
