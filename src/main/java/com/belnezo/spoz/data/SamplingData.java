/*
 * Sampling entry mapped by Gson: a sample level, a video code, and a video name and type, each
 * under the snake_case key given in its SerializedName.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SamplingData implements Serializable {
    @SerializedName("sample_level")
    private int sampleLevel;

    @SerializedName("video_code")
    private int videoCode;

    /**
     * The two strings have no initializer, so they stay null until set or filled from JSON that
     * carries their keys.
     */
    @SerializedName("video_name")
    private String videoName;

    @SerializedName("video_type")
    private String videoType;

    public int getSampleLevel() {
        return sampleLevel;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setSampleLevel(int sampleLevel) {
        this.sampleLevel = sampleLevel;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
