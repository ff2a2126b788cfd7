/*
 * Holds one exercise-service entitlement from the server: its app name, service and program type,
 * and enable and deadline dates as text. It adds local fields for the product item, account and
 * both dates in milliseconds. The millisecond setters also rewrite the matching text date through
 * MyVariable.getMillisecondsToStringTime, and the _YYYYMMDD getters cut that text to its first ten
 * characters.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

/**
 * 運動服務資料
 */
public class ExerciseServiceData implements Serializable {

    @SerializedName("app_name")
    private String app_name = "";
    @SerializedName("service_type")
    private String service_type = "";
    @SerializedName("program_type")
    private String program_type = "";
    @SerializedName("enable_date")
    private String enable_date = "";
    @SerializedName("deadline_date")
    private String deadline_date = "";

    /**
     *       以下是自訂資料 start
     */
    private String product_item = "";
    private String  account = "";
    private long enable_date_milliseconds = 0;    //開始使用時間
    private long deadline_date_milliseconds = 0;  //截止日期
    /**
     *       以下是自訂資料 end
     */
    public void setAccount(String account) {
        // Plain input goes through ApiEncrypt.encryptData, while a value MyVariable already
        // reports as encoded is kept, so repeated calls do not encode twice.
        if(MyVariable.getDataHaveEncode(account) == false)
        {
            this.account = ApiEncrypt.encryptData(account);
        }
        else
        {
            this.account = account;
        }
    }

    public String getAccount_Decode() {
        return ApiEncrypt.decryptData(account);
    }

    public void setEnable_date_milliseconds(long milliseconds) {
        // Keeps both forms in step: the long is stored, then its converted text overwrites
        // enable_date. A later setEnable_date call can make the two forms differ again.
        this.enable_date_milliseconds = milliseconds;
        setEnable_date(MyVariable.getMillisecondsToStringTime(this.enable_date_milliseconds));
    }

    public String getEnable_date_YYYYMMDD() {
        // A value of ten or more characters gives its first ten, and a shorter value is returned
        // whole. A null enable_date, which is possible after setEnable_date(null), throws
        // NullPointerException.
        return enable_date.length() >= 10 ? enable_date.substring(0,10) : enable_date;
    }

    public String getDeadline_date_YYYYMMDD() {
        return deadline_date.length() >= 10 ? deadline_date.substring(0,10) : deadline_date;
    }

    public void setDeadline_date_milliseconds(long milliseconds) {
        this.deadline_date_milliseconds = milliseconds;
        setDeadline_date(MyVariable.getMillisecondsToStringTime(this.deadline_date_milliseconds));
    }

    public String getAccount_Encode() {
        return account;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getDeadline_date() {
        return deadline_date;
    }

    public long getDeadline_date_milliseconds() {
        return deadline_date_milliseconds;
    }

    public String getEnable_date() {
        return enable_date;
    }

    public long getEnable_date_milliseconds() {
        return enable_date_milliseconds;
    }

    public String getProduct_item() {
        return product_item;
    }

    public String getProgram_type() {
        return program_type;
    }

    public String getService_type() {
        return service_type;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    /**
     * Setting the text directly leaves deadline_date_milliseconds as it was.
     */
    public void setDeadline_date(String deadline_date) {
        this.deadline_date = deadline_date;
    }

    public void setEnable_date(String enable_date) {
        this.enable_date = enable_date;
    }

    public void setProduct_item(String product_item) {
        this.product_item = product_item;
    }

    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }
}
