/*
 * Holds the last update time for one video type as a numeric string and tells whether another time
 * is later.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 查詢影片時間 data
 */
public class GroupVideoTimestampData implements Serializable {
    private int pk;
    @SerializedName("timestamps")
    private String timesTamps = "0";// 該資料的最後更新時間
    @SerializedName("video_type")
    private String videoType;

    /**
     * Parses both strings as long: "1700" against a stored "1650" gives true, and equal values
     * give false. With the default "0", any positive time counts as newer; a non-numeric string
     * throws NumberFormatException.
     */
    public boolean getIsNewTimesTamps(String newTime){
        return Long.valueOf(newTime)>Long.valueOf(timesTamps);
    }
    public int getPk() {
        return pk;
    }

    public String getTimesTamps() {
        return timesTamps;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public void setTimesTamps(String timesTamps) {
        this.timesTamps = timesTamps;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
