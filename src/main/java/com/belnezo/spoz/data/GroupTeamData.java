/*
 * Holds one recommended-team link that Gson maps from snake_case team keys, together with a
 * locally set picture path. getPicturePath returns "" instead of null, and toString reports the
 * video type and title for logging.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
推薦團隊連接值.
 */
public class GroupTeamData implements Serializable {
    @SerializedName("team_content")
    private String teamContent;
    @SerializedName("team_language")
    private String teamLanguage;
    @SerializedName("team_picurl")
    private String teamPicUrl;
    @SerializedName("team_title")
    private String teamTitle;
    private int pk;
    private String picturePath = "";
    @SerializedName("video_type")
    private String videoType;

    public String toString(){
        return "videoType="+getVideoType()+" teamTitle="+teamTitle;
    }


    public String getPicturePath() {
        // A null set through setPicturePath is replaced by "" and kept.
        if (picturePath==null)
            picturePath = "";
        return picturePath;
    }

    public int getPk() {
        return pk;
    }

    public String getTeamContent() {
        return teamContent;
    }

    public String getTeamLanguage() {
        return teamLanguage;
    }

    public String getTeamPicUrl() {
        return teamPicUrl;
    }

    public String getTeamTitle() {
        return teamTitle;
    }

    public String getVideoType() {
        return videoType;
    }


    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public void setTeamContent(String teamContent) {
        this.teamContent = teamContent;
    }

    public void setTeamLanguage(String teamLanguage) {
        this.teamLanguage = teamLanguage;
    }

    public void setTeamPicUrl(String teamPicUrl) {
        this.teamPicUrl = teamPicUrl;
    }

    public void setTeamTitle(String teamTitle) {
        this.teamTitle = teamTitle;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
