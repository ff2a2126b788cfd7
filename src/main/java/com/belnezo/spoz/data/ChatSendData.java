/*
 * Carries one outgoing chat message for Gson to serialize: sender MAC, target nickname, channel id
 * and text. Every field defaults to "", so unset fields are sent as empty strings instead of being
 * left out.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatSendData implements Serializable {
    @SerializedName("mac")
    String mac = "";
    @SerializedName("dnickname")
    String dnickname = "";
    @SerializedName("channelId")
    String channelId = "";
    @SerializedName("message")
    String message = "";

    public String getChannelId() {
        return channelId;
    }

    public String getDnickname() {
        return dnickname;
    }

    public String getMac() {
        return mac;
    }

    public String getMessage() {
        return message;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDnickname(String dnickname) {
        this.dnickname = dnickname;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
