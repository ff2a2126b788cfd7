/*
 * Holds the server's reply to a nickname change: a status code and its display text.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatNicknameData implements Serializable {
    @SerializedName("status")
    String status = "";
    @SerializedName("statusName")
    String statusName = "";

    public boolean IsChangeSuccess() {
        // Only the exact code "T" counts as success, and a null status set through setStatus
        // throws NullPointerException here.
        if(status.equals("T"))
            return true;
        else
            return  false;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
