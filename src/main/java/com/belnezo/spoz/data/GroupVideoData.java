/*
 * Maps one row that links a video code to the video type it belongs to. The deletion flag is kept
 * as the raw string from the JSON key is_del, and the class only stores and returns values.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 查詢影片代碼所屬影片代號所屬群組 data
 */

public class GroupVideoData implements Serializable {
    @SerializedName("is_del")
    private String isDel;
    /**
     * Mapped by field name; the int setter widens into this long.
     */
    private long pk;
    @SerializedName("video_code")
    private int videoCode;
    @SerializedName("video_type")
    private String videoType;

    public String getIsDel() {
        return isDel;
    }

    public long getPk() {
        return pk;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
