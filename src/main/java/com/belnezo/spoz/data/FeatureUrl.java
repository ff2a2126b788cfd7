/*
 * Same shape as FeaturePath, but it carries a URL instead of a path and has no video type: a
 * Gson-mapped holder whose accessors only store and return values.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeatureUrl implements Serializable {
    @SerializedName("part_type")
    private String partType;
    /**
     * Mapped by field name as pk; the setter takes an int and widens it.
     */
    private long pk;
    @SerializedName("url")
    private String url;
    @SerializedName("video_code")
    private int videoCode;

    public String getPartType() {
        return partType;
    }

    public long getPk() {
        return pk;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public void setPartType(String partType) {
        this.partType = partType;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }
}
