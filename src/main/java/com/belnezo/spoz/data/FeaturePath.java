/*
 * Holds one entry of recommendation-page data that Gson maps from snake_case JSON keys. Each entry
 * pairs a body-part type, a path, a video code and a video type, and Serializable lets an instance
 * be passed as a whole.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
推薦頁 data.
 */
public class FeaturePath implements Serializable {
    @SerializedName("part_type")
    private String partType;
    @SerializedName("path")
    private String path;
    private long pk;
    @SerializedName("video_code")
    private int videoCode;
    @SerializedName("video_type")
    private String videoType;

    public String getPartType() {
        return partType;
    }

    public String getPath() {
        return path;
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

    public void setPartType(String partType) {
        this.partType = partType;
    }

    public void setPath(String path) {
        this.path = path;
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
