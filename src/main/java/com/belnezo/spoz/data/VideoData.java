/*
 * Holds one training video's record as Gson reads it through the SerializedName keys, plus local
 * fields for a database id and download tracking. getTOPPlayUrl returns the download URL unchanged
 * unless Global.IsTOP or Global.IsOTT is set; in that case it builds a streaming URL from the
 * download URL's last path segment. Download progress is kept as a pair of counters.
 * setDownloadProgram raises a high-water mark, getDownloadProgram reports how much it rose since
 * that getter's previous call, and setUpdateFileName resets both counters for a new file. Several
 * getters turn a null text field into an empty string.
 */
package com.belnezo.spoz.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.R;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoData implements Serializable {
    /**
     * Public string constants; no method in this class reads them.
     */
    public static final String SPOZ = "video400";    //SPOZ原廠
    public static final String SUPER = "video200";
    public static final String DANCE = "video300";
    public static final String ELDER = "video100";

    // 串流版本：以下載網址最後一段組出播放網址
    public String getTOPPlayUrl() {
        // Stores an empty string in place of a null download URL, so the split below never sees
        // null and later reads of the field see the same value.
        if (downloadUrl == null)
            downloadUrl = "";

        String topUrl = downloadUrl;
        if (Global.IsTOP || Global.IsOTT) {
            String fileName = "";
            if (MyVariable.deBugMode)
                Log.d("TrainingStreaming", downloadUrl);
            // String.split drops trailing empty pieces, so a URL ending in a slash yields the
            // segment before that slash. For a/b/clip.mp4 the last piece is clip.mp4, and an empty
            // URL yields an empty file name.
            String[] tempArr = downloadUrl.split("/");
            fileName = tempArr[tempArr.length - 1];
            // String.replace works literally, so %d here is a plain placeholder and not a format
            // code. The whole file name, such as clip.mp4, is put in its place.
            topUrl = TOPVideoUrl.replace("%d", fileName);
        }
        return topUrl;
    }
    @SerializedName("feature_path")
    private String featurePath;           //特徵影片路徑
    @SerializedName("get_timestamps")
    private int timestamps;
    @SerializedName("youtube_url")
    private String youtubeUrl;            //Youtube影片連結
    @SerializedName("youtube_video_id")
    private String youtubeVideoID;
    @SerializedName("youtube_start_time")
    private int youtubeStartTime;
    @SerializedName("youtube_end_time")
    private int youtubeEndTime;
    @SerializedName("picture_url")
    private String pictureUrl;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("video_code")
    private int videoCode = 0;          //影片id
    @SerializedName("video_type")
    private String videoType = "";      //功能
    /**
     * The list fields start empty. When Gson builds the object through the no-argument
     * constructor, keys missing from the JSON therefore leave empty lists instead of null. The
     * setters below can still replace any of these lists.
     */
    @SerializedName("video_name")
    public ArrayList<VideoName> videoNameList =
            new ArrayList<VideoName>();     //多國語言的video名字

    @SerializedName("group_video")
    public ArrayList<GroupVideoData> groupVideoList =
            new ArrayList<GroupVideoData>();     //影片由哪幾個段落組成
    @SerializedName("feature_url")
    public ArrayList<FeatureUrl> featureUrlList =
            new ArrayList<FeatureUrl>();
    @SerializedName("body_parts")
    public ArrayList<BodyPart> bodyPartArrayList =
            new ArrayList<BodyPart>();
    @SerializedName("video_feature")
    public ArrayList<VideoFeature> videoFeatureArrayList =
            new ArrayList<VideoFeature>();
    @SerializedName("introduction")
    private String introduction;

    //是否停用影片
    @SerializedName("is_disabled")
    private int isDisabled;
    @SerializedName("use_type")
    private String useType;  //影片使用方式
    @SerializedName("picture_path")
    private String picturePath; //封面圖路徑
    @SerializedName("type_name")
    private String typeName;    //功能名字
    @SerializedName("difficulty")
    private int difficulty;     //難度強度
    @SerializedName("filesize")
    private long filesize;      //影片大小
    @SerializedName("video_time")
    private int videoTime;      //影片時間
    @SerializedName("video_path")
    private String videoPath; //影片路徑

    //Local 資料
    private String fName; // 目前正在下載的 檔案名稱
    private int pk; // DB id

    /**
     * Baseline and high-water mark for the download counters. getDownloadProgram and
     * setDownloadProgram work on them, and setUpdateFileName returns both to 0.
     */
    private int beforeProgram = 0;
    private int dProgram = 0;

    /**
     * Template for the streaming URL; getTOPPlayUrl fills its %d with a file name.
     */
    private String TOPVideoUrl = "http://203.0.113.3:1935/live/%d/playlist.m3u8";

    private boolean isFavorite; // 是否為我的最愛

    public VideoData() {
    }

    /**
     * Treats null, an empty string and the literal text null all as no local video path.
     */
    public boolean getIsVideoPathExist() {
        if (videoPath == null)
            return false;
        else {
            if (videoPath.contentEquals("null") || videoPath.contentEquals(""))
                return false;
            else
                return true;
        }
    }

    @Override
    public String toString() {
        String s = "";
        s = "pk=" + getPk();
        s += " VideoCode=" + getVideoCode();
        s += " getPicturePath=" + getPicturePath();
        s += " timestamp=" + getTimestamps();

        return s;
    }

    public ArrayList<BodyPart> getBodyPartArrayList() {
        return bodyPartArrayList;
    }

    public int getDifficulty() {
        return difficulty;
    }

    // 回傳自上次呼叫後新增的下載進度
    public int getDownloadProgram() {
        // Reports the change and then moves the baseline up to it. After setDownloadProgram(30)
        // this returns 30. A following setDownloadProgram(20) is ignored, so after
        // setDownloadProgram(55) it returns 25, and one more call returns 0.
        int temp = dProgram;
        int change = temp - beforeProgram;
        beforeProgram = dProgram;
        return change;
    }

    public String getDownloadUrl() {
        // Same null-to-empty normalisation as getTOPPlayUrl, and the empty string is written back
        // to the field.
        if (downloadUrl == null)
            downloadUrl = "";
        return downloadUrl;
    }

    public String getFeaturePath() {
        return featurePath;
    }

    public ArrayList<FeatureUrl> getFeatureUrlList() {
        return featureUrlList;
    }

    public ArrayList<GroupVideoData> getGroupVideoList() {
        return groupVideoList;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getIsDisabled() {
        return isDisabled;
    }

    public String getPicturePath() {
        // Callers get an empty string rather than null when no picture path is stored.
        if (picturePath == null)
            return "";
        return picturePath;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getPk() {
        return pk;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUpdateFileName() {
        return fName;
    }

    public String getUseType() {
        return useType;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public ArrayList<VideoFeature> getVideoFeatureArrayList() {
        return videoFeatureArrayList;
    }

    public ArrayList<VideoName> getVideoNameList() {
        return videoNameList;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Returns the same bundled raw resource for every instance, whatever the fields hold.
     */
    public int getVideoRaw() {
        return R.raw.dance;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public String getVideoType() {
        return videoType;
    }

    public long getVideo_size() {
        return filesize;
    }

    public int getYoutubeEndTime() {
        return youtubeEndTime;
    }

    public int getYoutubeStartTime() {
        return youtubeStartTime;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getYoutubeVideoID() {
        return youtubeVideoID;
    }

    public void setBodyPartArrayList(ArrayList<BodyPart> bodyPartArrayList) {
        this.bodyPartArrayList = bodyPartArrayList;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    // 進度只會往前更新
    public void setDownloadProgram(int program) {
        // A value lower than or equal to the current mark is ignored, so a late or repeated report
        // cannot move progress backwards.
        if (dProgram < program) {
            dProgram = program;
        }
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFeaturePath(String featurePath) {
        this.featurePath = featurePath;
    }

    public void setFeatureUrlList(ArrayList<FeatureUrl> featureUrlList) {
        this.featureUrlList = featureUrlList;
    }

    public void setGroupVideoList(ArrayList<GroupVideoData> video) {
        this.groupVideoList = video;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIsDisabled(int isDisabled) {
        this.isDisabled = isDisabled;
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

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUpdateFileName(String fName) {
        // Clearing both counters makes the next getDownloadProgram start from zero for the new
        // file.
        beforeProgram = 0;
        dProgram = 0;
        this.fName = fName;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoFeatureArrayList(ArrayList<VideoFeature> videoFeatureArrayList) {
        this.videoFeatureArrayList = videoFeatureArrayList;
    }

    public void setVideoName(ArrayList<VideoName> video) {
        this.videoNameList = video;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideo_size(long size) {
        this.filesize = size;
    }

    public void setYoutubeEndTime(int youtubeEndTime) {
        this.youtubeEndTime = youtubeEndTime;
    }

    public void setYoutubeStartTime(int youtubeStartTime) {
        this.youtubeStartTime = youtubeStartTime;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public void setYoutubeVideoID(String youtubeVideoID) {
        this.youtubeVideoID = youtubeVideoID;
    }

}
