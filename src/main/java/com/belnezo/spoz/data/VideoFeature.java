/*
 * Describes one feature file of a video, with JSON keys mapped by Gson, a local database id, a
 * video code and download-progress counters. The five-argument constructor fills the code, part
 * type, URL, enable flag and path from values the caller already holds. Progress is tracked as in
 * VideoData with two differences: setDownloadProgram stores any value, and setUpdateFileName
 * resets only the baseline.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoFeature implements Serializable {
    private int pk;

    private String fName;
    private int beforeProgram = 0;
    private int dProgram = 0;

    @SerializedName("video_type")
    private String videoType;

    private int videoCode;
    @SerializedName("part_type")
    private String partType;
    @SerializedName("url")
    private String url;
    @SerializedName("is_enable")
    private String isEnable;
    @SerializedName("path")
    private String path;

    public VideoFeature(){

    }

    public VideoFeature(int VideoCode, String PartType, String Url, String IsEnable, String Path){
        this.videoCode = VideoCode;
        this.partType = PartType;
        this.url = Url;
        this.isEnable = IsEnable;
        this.path = Path;
    }

    // 回傳自上次呼叫後新增的下載進度
    public int getDownloadProgram() {
        // The setter accepts smaller values, so the change can be negative. After
        // setDownloadProgram(50) this returns 50; after setDownloadProgram(20) the next call
        // returns -30.
        int temp = dProgram;
        int change = temp - beforeProgram;
        beforeProgram = dProgram;
        return change;
    }
    public String getIsEnable() {
        return isEnable;
    }
    public String getPartType() {
        return partType;
    }
    public String getPath() {
        return path;
    }
    public int getPk() {
        return pk;
    }
    public String getUpdateFileName() {
        return fName;
    }
    public String getUrl() {
        return url;
    }
    public int getVideoCode() {
        return videoCode;
    }
    public String getVideoType() {
        return videoType;
    }
    public void setDownloadProgram(int program){
        dProgram = program;
    }
    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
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
    public void setUpdateFileName(String fName) {
        // Only the baseline is cleared, so the first getDownloadProgram after this call returns
        // the whole current dProgram.
        beforeProgram = 0;
        this.fName = fName;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
