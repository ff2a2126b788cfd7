/*
 * Carries one group record as Gson maps it from the server: the owner account, group id and name,
 * member count and two integer flags. Every setter stores its value as given, so getAccount_Decode
 * only works when account already holds the encoded form, and getAccount_Encode returns that form
 * unchanged.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;

import java.io.Serializable;

/**
    *     綁定的伺服器資料
 */
public class BLEGroupNameData implements Serializable {

    /**
     *     伺服器取得資料 start
     */
    @SerializedName("account")
    private String  account;
    @SerializedName("group_id")
    private long group_id;
    @SerializedName("group_name")
    private String  group_name;
    @SerializedName("number_people")
    private int number_people;
    @SerializedName("is_upload")
    private int is_upload;
    /**
     * This JSON key is upper-case, unlike the other keys, and it must match the server field
     * exactly for Gson to fill it.
     */
    @SerializedName("IS_CURRENT")
    private int IS_CURRENT;

    /**
     * Decodes on every call, and the result is not cached.
     */
    public String getAccount_Decode() {
        return  ApiEncrypt.decryptData(account);
    }

    public String getAccount_Encode() {
        return account;
    }

    public long getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public int getIS_CURRENT() {
        return IS_CURRENT;
    }

    public int getIs_upload() {
        return is_upload;
    }

    public int getNumber_people() {
        return number_people;
    }

    /**
     *     伺服器取得資料 end
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setIS_CURRENT(int IS_CURRENT) {
        this.IS_CURRENT = IS_CURRENT;
    }

    public void setIs_upload(int is_upload) {
        this.is_upload = is_upload;
    }

    public void setNumber_people(int number_people) {
        this.number_people = number_people;
    }
}
