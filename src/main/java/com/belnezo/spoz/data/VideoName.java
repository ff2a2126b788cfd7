/*
 * Holds a video's name in a single language, read by Gson from video_code, language and name. A
 * missing key leaves videoCode at 0 and the texts at "". A video named in several languages takes
 * one instance per language.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 影片名稱(單一語言)
 */
public class VideoName implements Serializable {
    @SerializedName("video_code")
    private int videoCode;
    @SerializedName("language")
    private String language = "";
    @SerializedName("name")
    private String name = "";

    public int getVideoCode() {
        return videoCode;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }
}
