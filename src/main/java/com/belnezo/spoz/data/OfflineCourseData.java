/*
 * Holds one offline training record whose video codes, video types and finish flags are
 * comma-separated strings. On first use these are split into arrays that are read by the same
 * index, so entry i of each array describes the same video. getJSONObjectCourse turns one index
 * into a JSON object, setUpdateVideoCodeIsFinish marks an entry as finished, and IsFinishAll
 * checks all entries. Each array, the Base64 member id and the app name are cached on first
 * access, so later calls to the string setters do not change the cached values.
 */
package com.belnezo.spoz.data;

import android.util.Base64;

import com.belnezo.spoz.protocol.Global;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineCourseData  implements Serializable {
    private String Base64MemberId;

    private String appName;

    private String Member_id;

    private String MemberCode;

    private Long TrainingTime;

    private String TrainingDate;

    private String TrainingVideoCode;

    private String TrainingVideoCodeIsFinish;

    private String TrainingVideoType;

    private String[] videoCodes;

    private String[]videoCodeIsFinish;

    private String[] VideoTypes;

    private int IsUpload;

    /**
     * Empty-string defaults let the code and type lists split safely. TrainingVideoCodeIsFinish,
     * TrainingTime and appName are left null.
     */
    public OfflineCourseData() {
        this.TrainingDate="";
        this.MemberCode="";
        this.Member_id="";
        this.TrainingVideoCode="";
        this.TrainingVideoType="";
        this.IsUpload=0;
    }

    /**
     * Encodes Member_id as UTF-8 Base64 with the line break stripped and caches the result, so a
     * later setMember_id does not change what this returns.
     */
    public String getMember_id_base64() {
        if(this.Base64MemberId==null){
            String value="";
            try {
                value= Base64.encodeToString(this.Member_id.getBytes("UTF-8"),Base64.DEFAULT).replace("\n","");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.Base64MemberId=value;
        }
        return Base64MemberId;
    }

    public int getIsUpload() {
        return IsUpload;
    }

    public void setIsUpload(int isUpload) {
        IsUpload = isUpload;
    }

    /**
     * Chooses "spoz_community" or "spoz" from Global.IsCommunity on the first call and keeps that
     * choice even if the flag changes later.
     */
    public String getAppName() {
        if(this.appName==null){
            if( Global.IsCommunity){
                this.appName="spoz_community";
            }else
                this.appName="spoz";
        }
        return appName;
    }

    public String getMemberCode() {
        return MemberCode;
    }

    public void setMemberCode(String memberCode) {
        MemberCode = memberCode;
    }

    /**
     * Splitting "12,15,20" gives three codes, while "" gives a one-element array holding "", so
     * the lengths of the parallel arrays line up only if each string has the same number of
     * commas.
     */
    public String[] getVideoCodes(){
        if(videoCodes==null){
            videoCodes = this.TrainingVideoCode.split(",");
        }
        return videoCodes;
    }

    public String[] getVideoTypes(){
        if(this.VideoTypes==null ){
            this.VideoTypes = this.TrainingVideoType.split(",");
        }
        return VideoTypes;
    }

    public String[] getVideoCodeIsFinish(){
        if(this.videoCodeIsFinish==null){
            this.videoCodeIsFinish = this.TrainingVideoCodeIsFinish.split(",");
        }
        return videoCodeIsFinish;
    }

    /**
     * Changes the cached array in place, so the comma-separated TrainingVideoCodeIsFinish string
     * still shows the old flags. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public void setUpdateVideoCodeIsFinish(int index){
        String[] codeFinish = getVideoCodeIsFinish();
        codeFinish[index]="1";
        videoCodeIsFinish= codeFinish;
    }

    /**
     * The course count comes from the finish-flag list alone, so callers should iterate indexes
     * only while this agrees with the code and type lists.
     */
    public int getMaxCourseSize(){
        return getVideoCodeIsFinish().length;
    }

    /**
     * Index i must be valid in all three arrays. app_name is written as the constant "spoz" and
     * does not use getAppName.
     */
    public JSONObject getJSONObjectCourse(int i) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("video_type",getVideoTypes()[i]);
        jsonObject.put("video_code",getVideoCodes()[i]);
        jsonObject.put("app_name","spoz");
        jsonObject.put("is_finished",getVideoCodeIsFinish()[i]);
        return jsonObject;
    }

    /**
     * Returns false at the first flag that is not exactly "1". For example, "1,1,0" gives false
     * and "1,1" gives true.
     */
    public boolean IsFinishAll(){
        boolean value=false;
        for(String c:getVideoCodeIsFinish()){
            if(!c.contentEquals("1")){
                return value;
            }
        }
        value=true;
        return value;
    }


    public String getMember_id() {
        return Member_id;
    }

    public void setMember_id(String member_id) {
        Member_id = member_id;
    }

    public String getTrainingDate() {
        return TrainingDate;
    }

    public void setTrainingDate(String trainingDate) {
        TrainingDate = trainingDate;
    }

    public Long getTrainingTime() {
        return TrainingTime;
    }

    public void setTrainingTime(Long trainingTime) {
        TrainingTime = trainingTime;
    }

    public String getTrainingVideoCode() {
        return TrainingVideoCode;
    }

    public void setTrainingVideoCode(String trainingVideoCode) {
        TrainingVideoCode = trainingVideoCode;
    }

    public String getTrainingVideoCodeIsFinish() {
        return TrainingVideoCodeIsFinish;
    }

    public void setTrainingVideoCodeIsFinish(String trainingVideoCodeIsFinish) {
        TrainingVideoCodeIsFinish = trainingVideoCodeIsFinish;
    }

    public String getTrainingVideoType() {
        return TrainingVideoType;
    }

    public void setTrainingVideoType(String trainingVideoType) {
        TrainingVideoType = trainingVideoType;
    }
}
