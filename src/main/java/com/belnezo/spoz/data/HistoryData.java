/*
 * Records one training session (video, difficulty, duration, scores, times and sensor summaries)
 * and builds the upload JSON for it. getHistoryJson looks up an encoded member code for the stored
 * local member id through MemberDataDB and sends it under the key email. It returns null when the
 * member is missing or no single max gyroscope summary exists. Times and training code have
 * setters with fallbacks: a non-positive code becomes the current epoch second, a null time
 * becomes now, and an empty start time is derived from the training code, so setTrainingCode has
 * to come before setStartTime.
 */
package com.belnezo.spoz.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**運動歷史
 * 上傳新增訓練紀錄
 */
public class HistoryData implements Serializable {
    /**
     * Pattern with a 24-hour clock, shared by both time setters so start and end strings have the
     * same layout.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * 部位
     */
    @SerializedName("body_parts")
    private String body_parts = "Hand";
    /**
     * 個/公
     */
    @SerializedName("is_individual")
    private String isIndividual;
    @SerializedName("calories")
    private float calories;
    @SerializedName("correct")
    private float correct;
    /**
     * Json 會員代碼 無法直接儲存
     */
    private int memberId;
    /**
     * Local flag only; getHistoryJson does not send it.
     */
    private boolean isUpload;
    /**
     * Stays zero until setTrainingCode runs; the empty start-time fallback reads it.
     */
    @SerializedName("training_code")
    private long trainingCode = 0;
    /**
     * 影片代號 必填
     */
    @SerializedName("video_code")
    private int videoCode;
    /**
     * 強度 必填
     */
    @SerializedName("difficulty")
    private float rating = 1;
    /**
     * 運動時間 長度 必填
     */
    @SerializedName("duration")
    private int duration;
    /**
     * 分數 未確定屬性 必填
     */
    @SerializedName("score")
    private int score;
    /**
     * 揮拍分數 未確定屬性 必填
     */
    @SerializedName("result_score")
    private int resultScore;
    /**
     * 運動live路徑 非必填
     */
    @SerializedName("live_path")
    private String livePath;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    /**
     * json 最大值與平均值
     */
    @SerializedName("max_gyroscope")
    private ArrayList<XyzData> maxGyroscope = new ArrayList<>();
    @SerializedName("max_gsensor")
    private ArrayList<XyzData> maxGsensor = new ArrayList<>();
    @SerializedName("avg_gyroscope")
    private ArrayList<XyzData> avgGyroscope = new ArrayList<>();
    @SerializedName("avg_gsensor")
    private ArrayList<XyzData> avgGsensor = new ArrayList<>();
    /**
     * Local sort value that neither toString nor getHistoryJson includes.
     */
    private int BaseProtocolSort = 0;

    public void setTrainingCode(long time) {
        // Example: 0 or -5 with the clock at 5,000 ms stores 5, since the division by 1000 is in
        // whole seconds; 1234 is kept as given.
        trainingCode = time <= 0 ? System.currentTimeMillis() / 1000 : time;
    }

    public String getCorrect() {
        // Formats to one decimal in the device locale, so 87.26 gives "87.3"; some locales use a
        // comma as the separator.
        return String.format(Locale.getDefault(), "%.1f", correct);
    }

    public String getCalories() {
        return String.format(Locale.getDefault(), "%.1f", calories);
    }

    public void setStartTime(String dateStart) {
        // Null means now, formatted with DATE_TIME_FORMAT, which also rules out the empty-string
        // case below.
        if (dateStart == null) {
            Calendar c = Calendar.getInstance();
            dateStart = DATE_TIME_FORMAT.format(c.getTime());
        }
        startTime = dateStart;
        // An explicit "" falls back to a value built from trainingCode, so the code must already
        // be set.
        if (startTime.contentEquals("")){
                startTime = MyVariable.getTimeMillisToDate(trainingCode);
        }
    }

    public void setEndTime(String dateStart) {
        // Null means now, in the same format as the start time; an empty string is kept as is.
        if (dateStart == null) {
            Calendar c = Calendar.getInstance();
            dateStart = DATE_TIME_FORMAT.format(c.getTime());
        }
        endTime = dateStart;
    }

    @Override
    public String toString() {
        // Lists every field except body_parts and BaseProtocolSort; the sensor lists print through
        // their own toString.
        final StringBuffer sb = new StringBuffer("HistoryData{");
        sb.append("memberId='").append(memberId).append('\'');
        sb.append(", isUpload=").append(isUpload);
        sb.append(", trainingCode=").append(trainingCode);
        sb.append(", videoCode=").append(videoCode);
        sb.append(", rating=").append(rating);
        sb.append(", duration=").append(duration);
        sb.append(", correct=").append(correct);
        sb.append(", calories=").append(calories);
        sb.append(", score=").append(score);
        sb.append(", resultScore=").append(resultScore);
        sb.append(", livePath='").append(livePath).append('\'');
        sb.append(", startTime='").append(startTime).append('\'');
        sb.append(", endTime='").append(endTime).append('\'');
        sb.append(", isIndividual='").append(isIndividual).append('\'');
        sb.append(", maxGyroscope='").append(maxGyroscope).append('\'');
        sb.append(", maxGsensor='").append(maxGsensor).append('\'');
        sb.append(", avgGyroscope='").append(avgGyroscope).append('\'');
        sb.append(", avgGsensor='").append(avgGsensor).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public JSONObject getHistoryJson(Context context) {
        if (MyVariable.deBugMode)   Log.d("HistoryData","20240929 getHistoryJson");
        JSONObject o = new JSONObject();
        try {
            // The stored memberId is only a local key; the server receives the encoded member code
            // fetched for it as email.
            String email = getMemberData_by_MemberId(memberId, context);
            // With no member row for the id there is nothing to upload, so the caller gets null.
            if (email == null)
                return null;
            o.put("email", email);
            o.put("training_code", trainingCode);
            o.put("video_code", videoCode);
            o.put("difficulty", rating);
            o.put("duration", duration);
            o.put("correct", correct);
            o.put("calories", calories);
            o.put("score", score);
            o.put("result_score", resultScore);
            o.put("start_time", startTime);
            o.put("end_time", endTime);
            // add_time repeats the end time.
            o.put("add_time", endTime);
            o.put("is_individual", isIndividual);
            // Each sensor summary is sent as its single element's string form only when its list
            // has exactly one entry; an empty or longer list sends "" instead.
            o.put("max_gyroscope", getMaxGyroscope().size() ==1 ? getMaxGyroscope().get(0).toString() : "" );
            o.put("max_gsensor", getMaxGsensor().size() ==1 ? getMaxGsensor().get(0).toString() : "" );
            o.put("avg_gyroscope", getAvgGyroscope().size() ==1 ? getAvgGyroscope().get(0).toString() : "" );
            o.put("avg_gsensor", getAvgGsensor().size() ==1 ? getAvgGsensor().get(0).toString() : "" );
            o.put("body_parts", body_parts);
            // Always sent empty.
            o.put("rawdata_url", "");
            if (MyVariable.deBugMode)   Log.d("HistoryData","20240929 o="+o);
            // An empty max_gyroscope value, meaning that list did not hold exactly one entry,
            // makes the record unsendable and returns null.
            if (o.getString("max_gyroscope").contentEquals("")|| o.getString("").contentEquals("[{\"x\":0,\"y\":0,\"z\":0}]"))
                return null;
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the object built so far is returned.
            e.printStackTrace();
        }

        return o;
    }

    private String getMemberData_by_MemberId(int id, Context context) {
        // Opens the member database only for this lookup and closes it before returning; no
        // matching member gives null.
        MemberDataDB mDB = new MemberDataDB(context);
        MemberData m = mDB.getMember(id);
        mDB.close();
        return m != null ? m.getMemberCode_Encode() : null;
    }

    public ArrayList<XyzData> getAvgGsensor() {
        return avgGsensor;
    }

    public ArrayList<XyzData> getAvgGyroscope() {
        return avgGyroscope;
    }

    public int getBaseProtocolSort() {
        return BaseProtocolSort;
    }

    public String getBody_parts() {
        return body_parts;
    }

    public float getCalories_f() {
        return calories;
    }

    public int getDuration() {
        return duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsIndividual() {
        return isIndividual;
    }

    public String getLivePath() {
        return livePath;
    }

    public ArrayList<XyzData> getMaxGsensor() {
        return maxGsensor;
    }

    public ArrayList<XyzData> getMaxGyroscope() {
        return maxGyroscope;
    }

    public int getMemberId() {
        return memberId;
    }

    public float getRating() {
        return rating;
    }

    public int getResultScore() {
        return resultScore;
    }

    public int getScore() {
        return score;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getTrainingCode() {
        return trainingCode;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setAvgGsensor(ArrayList<XyzData> avgGsensor) {
        this.avgGsensor = avgGsensor;
    }

    public void setAvgGyroscope(ArrayList<XyzData> avgGyroscope) {
        this.avgGyroscope = avgGyroscope;
    }

    public void setBaseProtocolSort(int sort) {
        BaseProtocolSort = sort;
    }

    public void setBody_parts(String parts) {
        body_parts = parts;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setCorrect(float correct) {
        // Caps at 100, so 120 is stored as 100; values below zero are kept as given.
        this.correct = correct > 100 ? 100 : correct;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIsIndividual(String isIndividual) {
        this.isIndividual = isIndividual;
    }

    public void setLivePath(String livePath) {
        this.livePath = livePath;
    }

    public void setMaxGsensor(ArrayList<XyzData> maxGsensor) {
        this.maxGsensor = maxGsensor;
    }

    public void setMaxGyroscope(ArrayList<XyzData> maxGyroscope) {
        this.maxGyroscope = maxGyroscope;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setResultScore(int resultScore) {
        this.resultScore = resultScore;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }
}
