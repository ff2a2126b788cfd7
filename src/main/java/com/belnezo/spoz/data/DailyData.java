/*
 * Describes one video in a daily selection and accepts both camelCase and snake_case JSON keys for
 * the code, type, body parts and finish state. Each getter prefers the camelCase field and falls
 * back to its snake_case twin. The snake_case setters also copy into the camelCase field, so
 * either spelling gives the same value.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyData implements Serializable {

    /**
     * 每日Slot機裡面的單個影片資料
     */
    @SerializedName("videoCode")
    private int videoCode;
    @SerializedName("video_code")
    private int video_code;
    @SerializedName("is_finished")
    private int is_finished;
    @SerializedName("isFinished")
    private int isFinished;
    @SerializedName("videoType")
    private String videoType;
    @SerializedName("video_type")
    private String video_type = "";
    @SerializedName("bodyParts")
    private String bodyParts;
    @SerializedName("body_parts")
    private String body_parts;
    private int difficulty;
    private int videoTime;

    public String getVideoTime() {
        if(videoTime == 0)
            return "1";
        else
        {
            // Integer division truncates first. For example, videoTime 90 gives 9000/60 = 150 and
            // so "1.50", while 95 gives 9500/60 = 158, not 158.3, and so "1.58". A zero time reads
            // as "1", and String.format uses the default locale, so the decimal mark can be a
            // comma.
            int second = videoTime*100/60;
            double Minutes = (Math.ceil((double)second))*0.01;
            return String.format("%.2f", Minutes);
        }
    }

    public String getBodyParts() {
        if(bodyParts != null)
            return bodyParts;
        else
            return body_parts;
    }

    public int getDifficulty() {
        // A zero difficulty is written back as 1, so this getter also changes the stored field.
        if(difficulty == 0)
            difficulty = 1;
        return difficulty;
    }

    public int getVideoCode() {
        // Zero counts as unset here, so the getter falls back to video_code.
        if(videoCode != 0)
            return videoCode;
        else
            return video_code;
    }

    public int getVideoTimeSec() {
        return videoTime;
    }

    public String getVideoType() {
        if(videoType != null)
            return videoType;
        else
            return video_type;
    }

    public int isFinished(){
        // Merges the two flags: when isFinished is 0 and is_finished is 1, the 1 is copied into
        // isFinished and returned. Any other is_finished value is ignored.
        if(isFinished == 0 && is_finished == 1)
            isFinished = is_finished;
        return isFinished;
    }

    public void setBodyParts(String bodyParts) {
        this.bodyParts = bodyParts;
    }

    public void setBody_parts(String body_parts) {
        this.body_parts = body_parts;
        this.bodyParts  = body_parts;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setFinished(int finished) {
        isFinished    = finished;
        is_finished   = isFinished;
    }

    public void setIs_finished(int is_finished) {
        this.is_finished = is_finished;
        isFinished = is_finished;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideo_code(int video_code) {
        this.video_code = video_code;
        videoCode       = this.video_code;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
        videoType       = this.video_type;
    }
}
