/*
 * Describes one topic area bound by Gson, plus state kept on the device for the display language,
 * purchase, path and download progress. Fields tagged with @SerializedName are filled from the
 * JSON keys of the same name; the rest have no tag and take their values through the setters
 * below. getDownloadProgram and setDownloadProgram share two progress counters and turn absolute
 * progress into per-report increments.
 */
package com.belnezo.spoz.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicAreaDate implements  Serializable{
    /**
     * PK is public and also exposed through getPK/setPK, so it can change through either route.
     */
    public int PK = 0;
    @SerializedName("topic_code")
    private String topic_code = "";
    @SerializedName("picture_url")
    private String picture_url = "";
    //取得的時間
    @SerializedName("get_timestamps")
    private int get_timestamps = 0;
    @SerializedName("is_free")
    private int is_free = 0;
    //排序
    @SerializedName("sort")
    private int sort = 0;
    //是否停用
    @SerializedName("is_disabled")
    private int is_disabled = 0;
    //是否有購買(0-未購買,1-有購買)
    private int Is_Buy=0;
    //該區域的路徑
    private String path = "";
    //上次回報的下載進度
    private int beforeProgram = 0;
    //下載進度
    private int dProgram = 0;

    @SerializedName("topic_name")
    private ArrayList<MultiLanguageData> topic_name;//課程名稱多語
    /**
     * Stays null until setCurrentTopicName is called; nothing in this class derives it from
     * topic_name, and currentTopicIntroduction works the same way.
     */
    private MultiLanguageData currentTopicName;//課程名稱(依選用的語言決定)

    @SerializedName("topic_introduction")
    private ArrayList<MultiLanguageData> topic_introduction;//課程簡介多語
    private MultiLanguageData currentTopicIntroduction;//課程簡介(依選用的語言決定)

    @SerializedName("video_type_list")
    private ArrayList<TopicAreaVideoDate> video_type_list;

    private String fName;



    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Collects each entry's video_type in list order. If video_type_list is null, as when the JSON
     * lacked that key, the loop throws NullPointerException, which is caught so an empty list is
     * returned. A null element ends the loop the same way and keeps the types gathered before it.
     * The exception is logged only when MyVariable.deBugMode is set.
     */
    public ArrayList<String> getString_Video_type_list() {
        ArrayList<String > returnArray = new ArrayList<>();
        try {
            for (TopicAreaVideoDate element : video_type_list){
                returnArray.add(element.getVideo_type());
            }
        }catch (NullPointerException e){
            if (MyVariable.deBugMode){
                Log.d("20220117",e.getMessage());
            }
        }
        return returnArray;
    }

    public MultiLanguageData getCurrentTopicIntroduction() {
        return currentTopicIntroduction;
    }

    public void setCurrentTopicIntroduction(MultiLanguageData currentTopicIntroduction) {
        this.currentTopicIntroduction = currentTopicIntroduction;
    }

    public MultiLanguageData getCurrentTopicName() {
        return currentTopicName;
    }

    public void setCurrentTopicName(MultiLanguageData currentTopicName) {
        this.currentTopicName = currentTopicName;
    }

    public ArrayList<TopicAreaVideoDate> getVideo_type_list() {
        return video_type_list;
    }

    public void setVideo_type_list(ArrayList<TopicAreaVideoDate> video_type_list) {
        this.video_type_list = video_type_list;
    }

    public ArrayList<MultiLanguageData> getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(ArrayList<MultiLanguageData> topic_name) {
        this.topic_name = topic_name;
    }

    public ArrayList<MultiLanguageData> getTopic_introduction() {
        return topic_introduction;
    }

    public void setTopic_introduction(ArrayList<MultiLanguageData> topic_introduction) {
        this.topic_introduction = topic_introduction;
    }

    public int getIs_Buy() {
        return Is_Buy;
    }

    public void setIs_Buy(int is_Buy) {
        this.Is_Buy = is_Buy;
    }

    public int getIs_disabled() {
        return is_disabled;
    }

    public void setIs_disabled(int is_disabled) {
        this.is_disabled = is_disabled;
    }


    /**
     * Returns the progress gained since the previous call and moves the baseline to the current
     * value. Example: setDownloadProgram(30) then this call gives 30; setDownloadProgram(75) then
     * this call gives 45; another call with no new set gives 0.
     */
    public int getDownloadProgram(){
        int downloadProgram = this.dProgram - beforeProgram;
        beforeProgram = this.dProgram;
        return downloadProgram;
    }

    /**
     * Stores absolute progress only; the increment is computed later, in getDownloadProgram.
     */
    public void setDownloadProgram(int dProgram) {
        this.dProgram = dProgram;
    }
    public int getPK() {
        return PK;
    }

    public void setPK(int PK) {
        this.PK = PK;
    }


    public String getTopic_code() {
        return topic_code;
    }

    public void setTopic_code(String topic_code) {
        this.topic_code = topic_code;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }


    public int getGet_timestamps() {
        return get_timestamps;
    }

    public void setGet_timestamps(int get_timestamps) {
        this.get_timestamps = get_timestamps;
    }

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * The accessors are named UpdateFileName but read and write fName, which has no JSON key of
     * its own.
     */
    public String getUpdateFileName() {
        return fName;
    }

    public void setUpdateFileName(String fName) {
        this.fName = fName;
    }
}
