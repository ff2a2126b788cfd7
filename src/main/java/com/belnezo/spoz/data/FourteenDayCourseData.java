/*
 * Carries a member's training course as a JSON string and converts it in both directions.
 * setTrainingContentToDailyData parses training_content into a list of DailyData and publishes it
 * through the static Parameter.dailyData. setDailyDataToTrainingContent turns such a list back
 * into a JSONArray with camelCase keys. setPreCourse fills the content only when the stored value
 * is an empty JSON array, so it has to run before parsing for a preset course to take effect.
 */
package com.belnezo.spoz.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.library.Parameter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourteenDayCourseData implements Serializable {
    @SerializedName("member_code")
    public String member_code;
    @SerializedName("training_sort")
    public int training_sort = 0;
    @SerializedName("member_id")
    public String member_id = "";
    @SerializedName("training_content")
    public String training_content = "";

    /**
     * Replaces the content only when it is exactly "[]"; the default "" and any non-empty array
     * are left untouched.
     */
    public void setPreCourse(String s) {
        if (training_content.contentEquals("[]"))
            training_content = s;
    }

    public void setTrainingContentToDailyData() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DailyData objects rather than untyped maps.
        Type type = new TypeToken<ArrayList<DailyData>>(){}.getType();
        // Overwrites the shared static list, so every reader of Parameter.dailyData sees this
        // course afterwards.
        Parameter.dailyData = gson.fromJson(training_content, type);
        Parameter.setOfflineDaily(Parameter.dailyData);
    }

    public JSONArray setDailyDataToTrainingContent(ArrayList<DailyData> dailyData){
        JSONArray jsonArray = new JSONArray();
        for (DailyData d:dailyData){
            JSONObject o = new JSONObject();
            // A failing put drops only that entry; the array keeps the others in their original
            // order.
            try {
                o.put("videoType", d.getVideoType());
                o.put("videoCode", d.getVideoCode());
                o.put("bodyParts", d.getBodyParts());
                o.put("isFinished", d.isFinished());
                jsonArray.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public String getMember_code() {
        return member_code;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getTraining_content() {
        return training_content;
    }

    public int getTraining_sort() {
        return training_sort;
    }

    public void setMember_code(String member_code) {
        this.member_code = member_code;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setTraining_content(String training_content) {
        this.training_content = training_content;
    }

    public void setTraining_sort(int training_sort) {
        this.training_sort = training_sort;
    }
}
