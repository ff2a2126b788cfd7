package com.belnezo.spoz.data;

import com.belnezo.spoz.library.Parameter;

import org.json.JSONObject;

/**
 * 每日任務連結的分析結果 (StringAnalysis.getAnalysisText). json is the {"account","memberCode","data"}
 * course handed to the app in packageName.
 */
public class AIExerciseObject {
    public String packageName = "";
    public String json = "";
    public Parameter.ideaBus KIND;
    //本程式的課程, already loaded into Parameter
    public boolean StartTraining = false;
    //其他程式的課程
    public boolean isTraining = false;

    public String getAccount() {
        return getJsonValue(json, "account");
    }

    public String getMemberCode() {
        return getJsonValue(json, "memberCode");
    }

    static String getJsonValue(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
