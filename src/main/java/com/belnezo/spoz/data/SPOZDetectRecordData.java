/*
 * Holds one sensor detection record: a training code, a member key, a body position and an action
 * id, plus two JSON strings. setDoubleDetect_DataToString and setIntDetect_ScoreToString build
 * those strings from twelve-slot arrays. Both use the same slot order: x, y, z gyro maxima, then
 * gensor maxima, then gyro minima, then gensor minima. getAnglePoint and getSpeedPoint parse the
 * score string again and sum the six gyro or six gensor scores into cached fields. getTotalPoint
 * only adds those caches, so it is current only after both of them have run.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPOZDetectRecordData implements Serializable {
    /**
     * The SerializedName keys differ from the field names, and Member_Code is read and written
     * under "email", so JSON producers must use these keys.
     */
    @SerializedName("training_code")
    public long Training_Code = 0;
    @SerializedName("email")
    public String Member_Code = "";
    @SerializedName("body_parts")
    public String Body_Parts = "";
    @SerializedName("action_id")
    public int Action_Id = 0;
    @SerializedName("detect_data")
    public String Detect_Data = "";
    @SerializedName("detect_score")
    public String Detect_Score = "";
    /**
     * These three flags have no SerializedName, so Gson uses the field names themselves as JSON
     * keys.
     */
    public int Is_Finish = 0;
    public int Is_Enable = 0;
    public int Is_Upload = 0;

    /**
     * Caches the last sum from getAnglePoint. A failed or empty parse leaves this value in place,
     * so the getter then returns the previous result, or 0 at the start.
     */
    private int AnglePoint = 0;
    /**
     * Cache for getSpeedPoint, read by getTotalPoint in the same way as AnglePoint.
     */
    private int SpeedPoint = 0;

    /**
     * Data needs at least 12 entries: a shorter array throws on indexing before Detect_Data is
     * touched, and entries past index 11 are ignored. Values are stored as two-decimal strings
     * inside a one-object array, e.g. [{"x_gyro_max":"1.46",...}], and each call replaces
     * Detect_Data.
     */
    public void setDoubleDetect_DataToString(double[] Data) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("x_gyro_max", getDoubleToString(Data[0]));
            jsonObject.put("y_gyro_max", getDoubleToString(Data[1]));
            jsonObject.put("z_gyro_max", getDoubleToString(Data[2]));
            jsonObject.put("x_gensor_max", getDoubleToString(Data[3]));
            jsonObject.put("y_gensor_max", getDoubleToString(Data[4]));
            jsonObject.put("z_gensor_max", getDoubleToString(Data[5]));
            jsonObject.put("x_gyro_min", getDoubleToString(Data[6]));
            jsonObject.put("y_gyro_min", getDoubleToString(Data[7]));
            jsonObject.put("z_gyro_min", getDoubleToString(Data[8]));
            jsonObject.put("x_gensor_min", getDoubleToString(Data[9]));
            jsonObject.put("y_gensor_min", getDoubleToString(Data[10]));
            jsonObject.put("z_gensor_min", getDoubleToString(Data[11]));

            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            // If a put fails, the object is never added to the array, and Detect_Data becomes
            // "[]".
            e.printStackTrace();
        }
        Detect_Data = jsonArray.toString();
    }

    private String getDoubleToString(double data) {
        // Rounds to two decimals, e.g. 1.456 gives "1.46". It always uses a dot as the decimal
        // separator, whatever the device locale.
        String stData = String.format(Locale.US, "%.2f", data);
        return stData;
    }

    /**
     * Uses the same twelve-slot layout and length rule as setDoubleDetect_DataToString, but stores
     * the scores as JSON numbers rather than strings.
     */
    public void setIntDetect_ScoreToString(int[] Score) {
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("x_gyro_max_score", Score[0]);
            jsonObject.put("y_gyro_max_score", Score[1]);
            jsonObject.put("z_gyro_max_score", Score[2]);
            jsonObject.put("x_gensor_max_score", Score[3]);
            jsonObject.put("y_gensor_max_score", Score[4]);
            jsonObject.put("z_gensor_max_score", Score[5]);
            jsonObject.put("x_gyro_min_score", Score[6]);
            jsonObject.put("y_gyro_min_score", Score[7]);
            jsonObject.put("z_gyro_min_score", Score[8]);
            jsonObject.put("x_gensor_min_score", Score[9]);
            jsonObject.put("y_gensor_min_score", Score[10]);
            jsonObject.put("z_gensor_min_score", Score[11]);

            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Detect_Score = jsonArray.toString();
    }

    /**
     * Only the two ankle values map to Foot and the two hand values to Hand. "waist_hip", the
     * initial "" and any other text all fall through to Waist.
     */
    public String getBody() {
        String body;
        switch (Body_Parts) {
            case "left_ankle":
            case "right_ankle":
                body = "Foot";
                break;
            case "right_hand":
            case "left_hand":
                body = "Hand";
                break;
            case "waist_hip":
            default:
                body = "Waist";
        }
        return body;
    }

    /**
     * Re-parses Detect_Score on every call and sums the six gyro scores of the first object, e.g.
     * scores 1, 2, 3, 4, 5, 6 give 21. Text that does not parse as an array, such as the initial
     * "", throws a JSONException that is caught here. An empty array skips the sum. In both cases
     * the previous AnglePoint is returned.
     */
    public int getAnglePoint() {
        try {
            JSONArray _NJSON = new JSONArray(Detect_Score);
            if (_NJSON.length() > 0) {
                JSONObject obj = _NJSON.getJSONObject(0);
                AnglePoint = Integer.parseInt(obj.getString("x_gyro_max_score")) + Integer.parseInt(obj.getString("y_gyro_max_score"))
                        + Integer.parseInt(obj.getString("z_gyro_max_score")) + Integer.parseInt(obj.getString("x_gyro_min_score"))
                        + Integer.parseInt(obj.getString("y_gyro_min_score")) + Integer.parseInt(obj.getString("z_gyro_min_score"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return AnglePoint;
    }

    /**
     * Works like getAnglePoint but over the six gensor scores, storing the result in SpeedPoint
     * for getTotalPoint.
     */
    public int getSpeedPoint() {
        try {
            JSONArray _NJSON = new JSONArray(Detect_Score);
            if (_NJSON.length() > 0) {
                JSONObject obj = _NJSON.getJSONObject(0);
                SpeedPoint = Integer.parseInt(obj.getString("x_gensor_max_score")) + Integer.parseInt(obj.getString("y_gensor_max_score"))
                        + Integer.parseInt(obj.getString("z_gensor_max_score")) + Integer.parseInt(obj.getString("x_gensor_min_score"))
                        + Integer.parseInt(obj.getString("y_gensor_min_score")) + Integer.parseInt(obj.getString("z_gensor_min_score"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SpeedPoint;
    }

    /**
     * Does no parsing and only adds the cached values, e.g. 21 and 15 give 36. Both caches stay 0
     * until the point getters have run.
     */
    public int getTotalPoint() {
        return AnglePoint + SpeedPoint;
    }

    public int getAction_Id() {
        return Action_Id;
    }

    public String getBody_Parts() {
        return Body_Parts;
    }

    public String getDetect_Data() {
        return Detect_Data;
    }

    public String getDetect_Score() {
        return Detect_Score;
    }

    public int getIs_Enable() {
        return Is_Enable;
    }

    public int getIs_Finish() {
        return Is_Finish;
    }

    public int getIs_Upload() {
        return Is_Upload;
    }

    public String getMember_Code() {
        return Member_Code;
    }

    public long getTraining_Code() {
        return Training_Code;
    }

    public void setAction_Id(int action_Id) {
        Action_Id = action_Id;
    }

    public void setBody_Parts(String body_Parts) {
        Body_Parts = body_Parts;
    }

    public void setDetect_Data(String detect_Data) {
        Detect_Data = detect_Data;
    }

    public void setDetect_Score(String detect_Score) {
        Detect_Score = detect_Score;
    }

    public void setIs_Enable(int is_Enable) {
        Is_Enable = is_Enable;
    }

    public void setIs_Finish(int is_Finish) {
        Is_Finish = is_Finish;
    }

    public void setIs_Upload(int is_Upload) {
        Is_Upload = is_Upload;
    }

    public void setMember_Code(String member_Code) {
        Member_Code = member_Code;
    }

    public void setTraining_Code(long training_Code) {
        Training_Code = training_Code;
    }
}
