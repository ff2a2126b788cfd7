/*
 * Holds one income type detail as Gson reads it, each field bound to its JSON key by
 * SerializedName, so the Java names and the getnDay/setnDay spelling do not affect parsing. Apart
 * from the long id, every value stays text, and a caller must parse score, multiple, ranking,
 * n_day or continuous_days before using them as numbers. A key missing from the JSON leaves a text
 * field at "" and id at 0.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 收益類型明細 (get_score_type). Numbers are kept as text, as the table stores them.
 */
public class IncomeTypeDetailData implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("income_type")
    private String incomeType = "";
    @SerializedName("score")
    private String score = "";
    @SerializedName("start_time")
    private String startTime = "";
    @SerializedName("end_time")
    private String endTime = "";
    /**
     * Bound to "n_day"; its getter and setter are spelled getnDay and setnDay.
     */
    @SerializedName("n_day")
    private String nDay = "";
    @SerializedName("multiple")
    private String multiple = "";
    @SerializedName("ranking")
    private String ranking = "";
    @SerializedName("continuous_days")
    private String continuousDays = "";

    public long getId() {
        return id;
    }

    public String getIncomeType() {
        return incomeType;
    }

    public String getScore() {
        return score;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getnDay() {
        return nDay;
    }

    public String getMultiple() {
        return multiple;
    }

    public String getRanking() {
        return ranking;
    }

    public String getContinuousDays() {
        return continuousDays;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIncomeType(String incomeType) {
        this.incomeType = incomeType;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setnDay(String nDay) {
        this.nDay = nDay;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public void setContinuousDays(String continuousDays) {
        this.continuousDays = continuousDays;
    }
}
