/*
 * Holds one member's profile, filled by Gson from the JSON keys named in @SerializedName and kept
 * across Java serialization. Account and member code are stored in ApiEncrypt form, and name is
 * decrypted on read, so each of these has a _Decode accessor for plain text and a raw accessor for
 * the stored form. setMember_status parses a subject-status JSON string and derives haveSubject
 * and IsFinish from it. It also raises the process-wide Global.HaveSubject, which getHaveSubject
 * checks before the instance flag. The parsed status is transient, so writeObject and readObject
 * carry it as a string and must stay in the same order.
 */
package com.belnezo.spoz.data;

import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberData implements Serializable {
    public static final String GUEST_ACCOUNT = "spoz_guest";
    public static final String GUEST_NAME = "Guest";
    public static final int GUEST_ID = 1;
    public static final int DEFAULT_BIRTHDAY_YEAR = 1942;
    public static final int DEFAULT_BIRTHDAY_MONTH = 1;
    public static final int DEFAULT_BIRTHDAY_DAY = 1;
    public static final boolean DEFAULT_IMPERIAL_UNIT = false;
    public static final int DEFAULT_HEIGHT = 160;
    public static final int DEFAULT_HEIGHT_UNIT = 0;
    public static final int DEFAULT_WEIGHT = 60;
    public static final int DEFAULT_WEIGHT_UNIT = 0;
    /**
     * Both shared formatters use the device's default locale; birthdays become year-month-day with
     * zero padding, and sync times add hours, minutes and seconds on a 24-hour clock.
     */
    private static final SimpleDateFormat BIRTHDAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat SYNC_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private int Is_Able=1;
    @SerializedName("area_member_id")
    private String Area_Member_Id="1";

    /**
     * Null and the four-letter string "null" (as JSON text can deliver it) are both replaced by
     * "1" and written back to the field, so later reads and getMemberIdArea_Base64 see "1".
     */
    public String getArea_Member_Id() {
        if(this.Area_Member_Id ==null){
            Area_Member_Id="1";
        }else{
            if(this.Area_Member_Id.contentEquals("null")){
                Area_Member_Id="1";
            }
        }
        return Area_Member_Id;
    }

    /**
     * Encodes the UTF-8 bytes of the area member id; Base64.DEFAULT ends the output with a line
     * break, which is stripped so the value fits in one line, e.g. "1" becomes "MQ==".
     */
    public String getMemberIdArea_Base64(){
        String value="";
        try {
            value= Base64.encodeToString(this.getArea_Member_Id().getBytes("UTF-8"),Base64.DEFAULT).replace("\n","");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same encoding as getMemberIdArea_Base64, applied to memberId, which has no default here; for
     * example "12" becomes "MTI=".
     */
    public String getMemberId_Base64(){
        String value="";
        try {
            value= Base64.encodeToString(this.memberId.getBytes("UTF-8"),Base64.DEFAULT).replace("\n","");;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Always yields the encoding of "0", which is "MA==".
     */
    public String getZero_Base64(){
        String value="";
        try {
            value= Base64.encodeToString("0".getBytes("UTF-8"),Base64.DEFAULT).replace("\n","");;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    @SerializedName("isPaired")
    private boolean isPaired = false;
    @SerializedName("name")
    private String name;
    /**
     * The JSON key "sex" fills gender; the default 1 makes getGender return true.
     */
    @SerializedName("sex")
    private int gender = 1;
    @SerializedName("member_code")
    private String memberCode;
    @SerializedName("area_name")
    private String areaName;
    private int id = 0;
    @SerializedName("account")
    private String account="";
    @SerializedName("member_id")
    private String memberId;
    private int level;
    /**
     * The JSON key "fraction" fills this value.
     */
    @SerializedName("fraction")
    private float totalIncome;
    private String communityId;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("height")
    private int height;
    private int heightUnit;
    @SerializedName("weight")
    private int weight;
    private int weightUnit;
    private boolean imperialUnit;
    private String photoPath;
    private String password;
    private Boolean isCurrent=false;
    private String syncTime;
    private boolean haveSubject = false;
    private boolean IsFinish = false;
    private int insUpload = 1;

    public int getInsUpload() {
        return insUpload;
    }

    /**
     * Null or "null" becomes 1; any other text must be an integer, or Integer.valueOf throws
     * NumberFormatException and the field keeps its previous value.
     */
    public void setInsUpload(String insUpload) {
        if(insUpload==null){
            insUpload="1";
        }else if(insUpload.contentEquals("null")){
            insUpload="1";
        }
        this.insUpload = Integer.valueOf(insUpload);
    }

    private boolean IsFind=false;

    private long findAgainCount=0;

    private boolean IsChoose = false;

    private String blePair;

    private boolean isAdd;

    private boolean isDelete;

    private boolean liveVideo;

    private boolean offline;

    private boolean isUpload;

    /**
     * Transient, so both Java default serialization and Gson's default settings skip it;
     * writeObject/readObject carry it as JSON text instead.
     */
    private transient JSONObject member_status;

    public String getMemberCode_Decode() {
        return ApiEncrypt.decryptData(memberCode);
    }

    /**
     * Any input that MyVariable.getDataHaveEncode does not report as already encoded is passed
     * through ApiEncrypt.encryptData, so callers may pass either form and the field ends up in the
     * stored form.
     */
    public void setMemberCode(String memberCode) {
        if (!MyVariable.getDataHaveEncode(memberCode)) {
            this.memberCode = ApiEncrypt.encryptData(memberCode);
        }else{
            this.memberCode=memberCode;
        }
    }

    /**
     * A null area name is replaced by "" and kept in the field before decryption.
     */
    public String getAreaName_Decode() {
        if(this.areaName==null){
            this.areaName="";
        }
        return ApiEncrypt.decryptData(areaName);
    }

    /**
     * Null or empty input returns early and keeps all earlier status. The parsed object is stored
     * before "subject" is read, so JSON without that array is still kept as member_status, but the
     * lookup throws and leaves the flags unchanged. For example, a "subject" array holding
     * {"app_name":"spoz","is_finish":"1"} and {"app_name":"spoz_community","is_finish":"0"} sets
     * haveSubject true and IsFinish false.
     */
    public void setMember_status(String member_str_Status) {
        if(member_str_Status==null){
            return;
        }
        if(member_str_Status.contentEquals("")){
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(member_str_Status);
            member_status=jsonObject;
            JSONArray jsonArray = jsonObject.getJSONArray("subject");
            // Set true before the loop so that any matching entry with is_finish "0" can clear it.
            // An empty array, or one with no spoz entries, leaves it true and leaves haveSubject
            // unchanged.
            this.IsFinish=true;
            for(int i=0;i<jsonArray.length();i++){
                JSONObject temp = jsonArray.getJSONObject(i);
                String appName= temp.getString("app_name");
                if(appName.contentEquals("spoz") || appName.contentEquals("spoz_community")){
                    MemberData.this.haveSubject = true;
                    Global.HaveSubject=true;
                   if(temp.getString("is_finish").contentEquals("0")){
                       this.IsFinish=false;
                   }
                }
            }
        }catch (Exception e){
            // Parse or lookup failures are logged only in debug mode; otherwise they are dropped
            // silently.
            if(MyVariable.deBugMode){
                Log.e("Error",e.getMessage().toString());
            }
        }
    }

    /**
     * Builds a status that has a single unfinished "spoz" subject. Unlike setMember_status, it
     * leaves IsFinish and Global.HaveSubject as they are.
     */
    public void setMember_status_HaveSubject(){
        MemberData.this.haveSubject = true;
        JSONObject member_st= new JSONObject();
        try {
            JSONObject subJect = new JSONObject();
            subJect.put("app_name","spoz");
            subJect.put("is_finish","0");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(subJect);
            member_st.put("subject",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.member_status=member_st;
    }

    /**
     * While the static Global.HaveSubject is true, every instance returns true, whatever its own
     * flag says.
     */
    public boolean getHaveSubject(){
        if(Global.HaveSubject){
            return true;
        }else{
            return this.haveSubject;
        }
    }

    public boolean IsFinish(){
        return this.IsFinish;
    }

    /**
     * Returns the stored form exactly as kept, with no decryption.
     */
    public String getAccount_Encode(){return this.account;}

    public String getAccount_Decode(){
        return ApiEncrypt.decryptData(account);
    }

    /**
     * Uses the same encode-unless-already-encoded rule as setMemberCode.
     */
    public void setAccount(String account) {
        if (!MyVariable.getDataHaveEncode(account)) {
            this.account = ApiEncrypt.encryptData(account);
        }else{
            this.account=account;
        }
    }

    public String getAreaName_Encode(){return this.areaName;}
    /**
     * Stores the value as given, with no encryption, while getAreaName_Decode always decrypts.
     */
    public void setAreaName(String areaName){this.areaName=areaName;}
    public String getMemberCode_Encode(){
        return this.memberCode;
    }

    /**
     * A null name yields "" without calling ApiEncrypt.
     */
    public String getName_Decode() {
        if(this.name!=null) {
            return ApiEncrypt.decryptData(name);
        }
        else
            return "";
    }

    public String getName_Ecode(){return this.name;}

    /**
     * Stores the name as given; getName_Decode expects the stored text to be in ApiEncrypt form.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the value 1 counts as true; 0, 2 or any other value returns false.
     */
    public boolean getGender() {
        return gender == 1;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Maps level 1 to 1.2 and level 2 to 1.4; every other level, including 0 and negatives, gives
     * 1.0.
     */
    public float getLevelCalc() {
        return level == 1 ? 1.2f : level == 2 ? 1.4f : 1f;
    }

    public float getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(float totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Stores the date as text through BIRTHDAY_FORMAT, so both setBirthday overloads leave a
     * String in the field.
     */
    public void setBirthday(Date birthday) {
        this.birthday = BIRTHDAY_FORMAT.format(birthday);
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public boolean isImperialUnit() {
        return imperialUnit;
    }

    public void setImperialUnit(boolean imperialUnit) {
        this.imperialUnit = imperialUnit;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

   public Boolean getCurrent() {
        return isCurrent;
    }

    public void setCurrent(Boolean current) {
        isCurrent = current;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    /**
     * Formats through SYNC_TIME_FORMAT, so the stored sync time includes seconds.
     */
    public void setSyncTime(Date syncTime){
        this.syncTime = SYNC_TIME_FORMAT.format(syncTime);
    }

    public void serIsFind(boolean isFind){
        IsFind=isFind;
    }

    public boolean getIsFind(){
        return IsFind;
    }

    /**
     * A null pair value is replaced by "" and kept in the field, so callers never get null back.
     */
    public String getBlePair() {
        if (blePair == null) {
            blePair = "";
        }

        return blePair;
    }

    public void setBlePair(String blePair) {
        this.blePair = blePair;
    }

    public boolean getIsPaired(){
        return isPaired;
    }

    public  void setIsPaired(boolean ispaired){
        isPaired=ispaired;
    }

    public void setFindAgain(long timeAgain){
        findAgainCount=timeAgain;
    }

    public void setIsChoose(boolean chooose){
        this.IsChoose=chooose;
    }

    public boolean getIsChoose(){return this.IsChoose;}

    public long getFindAgain(){
        return findAgainCount;
    }


    public boolean isLiveVideo() {
        return liveVideo;
    }

    public void setLiveVideo(boolean liveVideo) {
        this.liveVideo = liveVideo;
    }

    public JSONObject getMember_status(){
        return member_status;
    }

    /**
     * Writes the default fields first, then the status as JSON text, or null when there is none;
     * readObject reads these back in exactly this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(member_status == null ? null : member_status.toString());
    }

    /**
     * A stored string that is not valid JSON is reported with printStackTrace and leaves
     * member_status null, and the rest of the object still loads.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String status = (String) in.readObject();
        if (status != null) {
            try {
                member_status = new JSONObject(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getIs_Able() {
        return Is_Able;
    }

    public void setIs_Able(int is_Able) {
        Is_Able = is_Able;
    }

    /**
     * Stores the value as given, including null; getArea_Member_Id applies the "1" fallback when
     * the value is next read.
     */
    public void setArea_Member_Id(String area_Member_Id) {
        Area_Member_Id = area_Member_Id;
    }
}
