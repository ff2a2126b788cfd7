/*
 * Holds one recommended course that Gson maps from video_code, video_type and is_course. Its
 * VideoData and VideoName are looked up through VideoDataDB and VideoNameDB, using
 * MyVariable.NowActivity as the context and BaseApplication.song_language for the name. Gson sets
 * fields directly and skips setVideo_code, so for parsed objects the getters load these details
 * lazily on first access.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推薦課程資料類別
 */

public class RecommendedCoursesData implements Serializable {

    @SerializedName("video_code")
    private String video_code ;
    @SerializedName("video_type")
    private String video_type;
    @SerializedName("is_course")
    private String is_course;

    private VideoData videoData;

    private VideoName videoName;

    /**
     * is_course defaults to "0" so getIsCourse can compare it before any value is set.
     */
    public RecommendedCoursesData() {
        this.is_course="0";
        videoData=null;
        videoName=null;
    }

    /**
     * Loads both lookups right away, so a code set through this setter is resolved before it
     * returns.
     */
    public void setVideo_code(String video_code) {
        this.video_code = video_code;
        setVideo();
    }

    /**
     * Only the exact string "1" counts as a course.
     */
    public boolean getIsCourse() {
        boolean value;
        if(is_course.contentEquals("1")){
            value=true;
        }else{
            value=false;
        }
        return value;
    }

    /**
     * video_code must be a decimal integer, or Integer.valueOf throws NumberFormatException. Each
     * database is opened for one query and closed straight after.
     */
    private void setVideo(){
        int code = Integer.valueOf(video_code);
        VideoDataDB videoDataDB = new VideoDataDB(MyVariable.NowActivity);
        this.videoData = videoDataDB.getData(code);
        videoDataDB.close();

        VideoNameDB videoNameDB = new VideoNameDB(MyVariable.NowActivity);
        videoName = videoNameDB.getVideoName(code,BaseApplication.song_language);
        videoNameDB.close();
    }

    /**
     * The lookup runs again on each call while the database returns null.
     */
    public VideoData getVideoData(){
        if(videoData==null){
            int code = Integer.valueOf(video_code);
            VideoDataDB videoDataDB = new VideoDataDB(MyVariable.NowActivity);
            this.videoData = videoDataDB.getData(code);
            videoDataDB.close();
        }
        return videoData;
    }

    public VideoName getVideoName(){
        if(videoName==null){
            int code = Integer.valueOf(video_code);
            VideoNameDB videoNameDB = new VideoNameDB(MyVariable.NowActivity);
            videoName = videoNameDB.getVideoName(code,BaseApplication.song_language);
            videoNameDB.close();
        }
        return videoName;
    }
    /**
     * Writes the three raw string fields only; the loaded video details are not included.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("video_code",this.video_code);
        jsonObject.put("video_type",this.video_type);
        jsonObject.put("is_course",this.is_course);
        return jsonObject;
    }

    public String getIs_course() {
        return is_course;
    }

    public String getVideo_code() {
        return video_code;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setIs_course(String is_course) {
        this.is_course = is_course;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }
}
