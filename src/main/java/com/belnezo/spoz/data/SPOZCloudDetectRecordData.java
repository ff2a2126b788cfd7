/*
 * Holds one detection record with speed and angle points for a body part and action; Gson fills
 * the four public fields from body_parts, action_id, speed and angle. member_Code and
 * detection_code have no @SerializedName, so Gson matches them under their own field names. The
 * constructor starts every field at an empty string or zero.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SPOZCloudDetectRecordData implements Serializable {

    /**
     * These four fields are public, so callers may read or write them directly as well as through
     * the getters and setters.
     */
    @SerializedName("body_parts")
    public String Body_Parts;
    @SerializedName("action_id")
    public int Action_Id;
    @SerializedName("speed")
    public int SpeedPoint;
    @SerializedName("angle")
    public int AnglePoint;

    private String member_Code;

    /**
     * A long, unlike the other numeric fields, which are ints.
     */
    private long detection_code;

    public SPOZCloudDetectRecordData() {
        Body_Parts="";
        Action_Id=0;
        SpeedPoint=0;
        AnglePoint=0;
        member_Code="";
        detection_code=0;
    }

    public int getAction_Id() {
        return Action_Id;
    }

    public int getAnglePoint() {
        return AnglePoint;
    }

    public String getBody_Parts() {
        return Body_Parts;
    }

    public long getDetection_code() {
        return detection_code;
    }

    public String getMember_Code() {
        return member_Code;
    }

    public int getSpeedPoint() {
        return SpeedPoint;
    }

    public void setAction_Id(int action_Id) {
        Action_Id = action_Id;
    }

    public void setAnglePoint(int anglePoint) {
        AnglePoint = anglePoint;
    }

    public void setBody_Parts(String body_Parts) {
        Body_Parts = body_Parts;
    }

    public void setDetection_code(long detection_code) {
        this.detection_code = detection_code;
    }

    public void setMember_Code(String member_Code) {
        this.member_Code = member_Code;
    }

    public void setSpeedPoint(int speedPoint) {
        SpeedPoint = speedPoint;
    }
}
