/*
 * Holds what is needed to fetch a member's course CSV: an encoded member code, a Base64 member id,
 * the CSV path and a next update time. setMember_Id_decode turns a plain id into Base64 for
 * storage, and getMember_id_decode turns it back.
 */
package com.belnezo.spoz.data;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 *     下載課程CSV所需的資料
 */
public class CoursePathCSVData  implements Serializable {

    @SerializedName("member_code")
    public String   member_code = "";
    @SerializedName("member_id")
    public String   member_id;
    @SerializedName("course_csv_path")
    public String   course_csv_path;

    /**
     * This field is public and not transient, so Gson writes it under "nextUpdateTime" even
     * without an annotation.
     */
    public long nextUpdateTime = 0;

    public String getMember_code_decode() {
        return ApiEncrypt.decryptData(member_code);
    }

    public void setMember_Id_decode(String member_id) {
        this.member_id = member_id;
        // Order matters here because getMember_id_Base64 reads the field, so the raw id must be
        // stored first; for example, "abc" ends up stored as "YWJj".
        this.member_id = getMember_id_Base64();
    }

    public String getMember_id_Base64() {
        String base64 = "";
        try {
            // Base64.DEFAULT wraps lines and adds a trailing newline, so removing "\n" leaves a
            // single-line value. A null member_id throws NullPointerException.
            base64 = Base64.encodeToString(member_id.getBytes("UTF-8"), Base64.DEFAULT).replace("\n","");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64;
    }

    public String getMember_id_decode() {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here. The raw field is returned only when UTF-8 is unsupported.
        byte[] bytes = Base64.decode(member_id, Base64.DEFAULT);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return member_id;
    }

    public String getCourse_csv_path() {
        return course_csv_path;
    }

    public String getMember_code() {
        return member_code;
    }

    public String getMember_id() {
        return member_id;
    }

    public long getNextUpdateTime() {
        return nextUpdateTime;
    }

    public void setCourse_csv_path(String course_csv_path) {
        this.course_csv_path = course_csv_path;
    }

    public void setMember_code(String member_code) {
        this.member_code = member_code;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setNextUpdateTime(long nextUpdateTime) {
        this.nextUpdateTime = nextUpdateTime;
    }
}
