/*
 * Models one chat-list row from the server: the peer's nickname, block status and block end time,
 * and the latest message as a nested MESSAGE object. Gson fills the fields by their JSON keys. The
 * string fields default to "", so missing keys read as empty, while message stays null when its
 * key is absent.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatListData implements Serializable {
    @SerializedName("nickname")
    String nickname = "";
    @SerializedName("blockStatus")
    String blockStatus = "";
    @SerializedName("blockETime")
    String blockETime = "";
    @SerializedName("message")
    MESSAGE message;
    /**
     * MESSAGE is a non-static inner class, so creating one with new needs an enclosing
     * ChatListData, as in outer.new MESSAGE().
     */
    public class MESSAGE implements Serializable{
        /**
         * This has the same JSON key as the outer field, but here it holds the message text, while
         * the outer field holds this whole object.
         */
        @SerializedName("message")
        String message = "";
        @SerializedName("mac")
        String mac = "";
        @SerializedName("crtTime")
        String crtTime = "";
        @SerializedName("name")
        String name = "";
        @SerializedName("channelId")
        String channelId = "";

        public String getChannelId() {
            return channelId;
        }

        public String getCrtTime() {
            return crtTime;
        }

        public String getMac() {
            return mac;
        }

        public String getMessage() {
            return message;
        }

        public String getName() {
            return name;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setCrtTime(String crtTime) {
            this.crtTime = crtTime;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public String getBlockETime() {
        return blockETime;
    }

    public String getBlockStatus() {
        return blockStatus;
    }

    /**
     * Can return null, so check the result before reading any message field.
     */
    public MESSAGE getMessage() {
        return message;
    }

    public String getNickname() {
        return nickname;
    }

    public void setBlockETime(String blockETime) {
        this.blockETime = blockETime;
    }

    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setMessage(MESSAGE message) {
        this.message = message;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
