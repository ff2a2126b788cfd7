/*
 * Holds one team-link list entry mapped by Gson, plus local state that no annotated JSON key
 * fills: an update file name and a download-progress counter. Progress is reported in steps by
 * alternating the two calls: setDownloadProgram records the current progress, and
 * getDownloadProgram hands out only the growth since its previous call. The picture-path getters
 * turn a stored null into an empty string, so callers can compare or concatenate without a null
 * check.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**團隊連接列表 data.
 */
public class GroupListData implements Serializable {
    @SerializedName("is_free")
    private String isFree;
    @SerializedName("is_disabled")
    private String is_disabled;
    @SerializedName("pic_detail_path")
    private String picDetailPath = "";
    @SerializedName("pic_detail_url")
    private String picDetailUrl;
    @SerializedName("picture_path")
    private String picturePath = "";
    @SerializedName("picture_url")
    private String pictureUrl;
    private int pk;
    @SerializedName("song_language")
    private String songLanguage;
    @SerializedName("sort")
    private String sort;
    /**
     * Boxed, so getSpecial returns null until setSpecial is called or the JSON carries an
     * isSpecial key.
     */
    private Boolean isSpecial;
    @SerializedName("get_timestamps")
    private String timeTamps;
    @SerializedName("topic_introduction")
    private String topicIntroduction;
    @SerializedName("topic_name")
    private String topicName;
    private String fName;            // 更新列表圖檔名稱
    @SerializedName("video_timestamps")
    private String videoTimestamps= "0";
    @SerializedName("video_type")
    private String videoType;
    /**上次回報時的下載進度*/
    private int beforeProgram = 0;
    /**目前的下載進度*/
    private int dProgram = 0;

    /**
     * Used for logging the two picture paths; both go through the null-normalising getters.
     */
    public String toString(){
        return "picPath="+getPicturePath()+" detailPath="+getPicDetailPath();
    }
    /**回傳自上次呼叫後增加的下載進度*/
    public int getDownloadProgram(){
        // Example: after setDownloadProgram(30) with a previous report of 10, this returns 20 and
        // records 30, so an immediate second call returns 0. If progress is later set lower, the
        // result is negative.
        int afterProgram = dProgram - beforeProgram;
        beforeProgram = dProgram;
        return afterProgram;
    }
    public String getIsFree() {
        return isFree;
    }
    public String getIs_disabled() {
        return is_disabled;
    }
    public String getPicDetailPath() {
        // Normalises null to "" and stores it, so later reads and toString never see null here.
        if (picDetailPath == null)
            picDetailPath = "";
        return picDetailPath;
    }

    public String getPicDetailUrl() {
        return picDetailUrl;
    }

    public String getPicturePath() {
        if (picturePath==null)
            picturePath = "";
        return picturePath;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getPk() {
        return pk;
    }

    public String getSongLanguage() {
        return songLanguage;
    }

    public String getSort() {
        return sort;
    }

    public Boolean getSpecial() {
        return isSpecial;
    }

    public String getTimeTamps() {
        return timeTamps;
    }

    public String getTopicIntroduction() {
        return topicIntroduction;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getUpdateFileName() {
        return fName;
    }

    public String getVideoTimestamps() {
        return videoTimestamps;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setDownloadProgram(int dProgram) {
        this.dProgram = dProgram;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public void setIs_disabled(String is_disabled) {
        this.is_disabled = is_disabled;
    }

    public void setPicDetailPath(String picDetailPath) {
        this.picDetailPath = picDetailPath;
    }

    public void setPicDetailUrl(String picDetailUrl) {
        this.picDetailUrl = picDetailUrl;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public void setSongLanguage(String songLanguage) {
        this.songLanguage = songLanguage;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSpecial(Boolean special) {
        isSpecial = special;
    }

    public void setTimeTamps(String timeTamps) {
        this.timeTamps = timeTamps;
    }

    public void setTopicIntroduction(String topicIntroduction) {
        this.topicIntroduction = topicIntroduction;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setUpdateFileName(String updateFileName) {
        this.fName = updateFileName;
    }

    public void setVideoTimestamps(String videoTimestamps) {
        this.videoTimestamps = videoTimestamps;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
