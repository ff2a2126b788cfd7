/*
 * Holds one body-part entry for a dance video: a key, the part type, the video code and an enable
 * flag kept as text.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BodyPart implements Serializable {

    /**
     * 影片跳舞身體部位
     */
    private long pk;
    @SerializedName("part_type")
    private String partType;
    @SerializedName("video_code")
    private int videoCode;
    @SerializedName("is_enable")
    private String isEnable;

    public String getIsEnable() {
        return isEnable;
    }

    public String getPartType() {
        return partType;
    }

    public long getPk() {
        return pk;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public void setPartType(String partType) {
        this.partType = partType;
    }

    /**
     * Takes an int and widens it to the long field. pk has no SerializedName, so Gson reads and
     * writes it under the key "pk".
     */
    public void setPk(int pk) {
        this.pk = pk;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }
}
