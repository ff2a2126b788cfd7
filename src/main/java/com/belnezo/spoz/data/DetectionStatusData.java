/*
 * Holds a member's detection schedule: a mode string from the server, the next detection date as
 * "yyyy-MM-dd" text, and local fields for member identity, sort order, a millisecond date and the
 * last inspection date. IsNeedDetect reads the mode, getNextDetectDateMillis converts the text
 * date, and haveUpdateInspectionDate compares the last inspection date with MyVariable.GatDate().
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DetectionStatusData implements Serializable {

    @SerializedName("detect_mode")
    public String detect_mode = "0";
    //0  : 不用檢測

    //下次檢測日期
    @SerializedName("next_detect_date")
    public String next_detect_date = "";
    //"yyyy-MM-dd"

    public String Member_Account = "";

    public String Member_Code = "";

    public long sort = 0L;
    public long Next_Detect_Date = 0L;//millis
    //最後檢測日期
    public String Last_Inspection_Date = "";

    public boolean IsNeedDetect() {
        // Any numeric mode other than 0 means detection is needed. A null, empty or non-numeric
        // mode throws NumberFormatException.
        if(Integer.valueOf(detect_mode) != 0)
            return  true;
        else
            return  false;
    }

    public long getNextDetectDateMillis() {
        // Falls back to the current time when the date is empty or cannot be parsed, so the caller
        // always gets a millisecond value.
        long tomilis= System.currentTimeMillis();
        if((next_detect_date.contentEquals("") == false))
        {
            // The date is parsed in the default time zone, which gives local midnight of that day.
            // SimpleDateFormat is lenient by default, so a month of 13 rolls over into the next
            // year instead of failing.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = formatter.parse(next_detect_date);
                tomilis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return tomilis;
    }

    public boolean haveUpdateInspectionDate() {
        boolean Result = false;
        String time = MyVariable.GatDate();
        // True only when the stored text equals MyVariable.GatDate() exactly, so both must use the
        // same date format.
        if(Last_Inspection_Date.contentEquals(time) == true)
        {
            Result = true;
        }
        return Result;
    }

    public String getDetect_mode() {
        return detect_mode;
    }

    public String getLast_Inspection_Date() {
        return Last_Inspection_Date;
    }

    public String getMember_Account() {
        return Member_Account;
    }

    public String getMember_Code() {
        return Member_Code;
    }

    public long getNext_Detect_Date() {
        return Next_Detect_Date;
    }

    public String getNext_detect_date() {
        return next_detect_date;
    }

    public long getSort() {
        return sort;
    }

    public void setDetect_mode(String detect_mode) {
        this.detect_mode = detect_mode;
    }

    public void setLast_Inspection_Date(String last_Inspection_Date) {
        Last_Inspection_Date = last_Inspection_Date;
    }

    public void setMember_Account(String member_Account) {
        Member_Account = member_Account;
    }

    public void setMember_Code(String member_Code) {
        Member_Code = member_Code;
    }

    public void setNext_Detect_Date(long next_Detect_Date) {
        Next_Detect_Date = next_Detect_Date;
    }

    public void setNext_detect_date(String next_detect_date) {
        this.next_detect_date = next_detect_date;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }
}
