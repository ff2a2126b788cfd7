/*
 * Represents one favourite-video record exchanged with the server: account, video code, add time,
 * an add-or-delete marker, calories, an upload flag and a favourite code. The account is held only
 * in the ApiEncrypt.encryptData form, which setAccount applies once and getAccount_Decode
 * reverses. DATE_TIME_FORMAT is static, so it is shared by all instances and left out of
 * serialization. SimpleDateFormat is not synchronized, so threads must not use it at the same time
 * without locking.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FavouriteData implements Serializable {

    /**
     * 收藏影片的真實資料
     */
    @SerializedName("account")
    private String  account;
    @SerializedName("video_code")
    private int videoCode;
    @SerializedName("add_time")
    private String  addTime;
    @SerializedName("add_or_del")
    private String  addOrDel;
    @SerializedName("calories")
    private String calories;
    @SerializedName("ins_upload")
    private int    insUpload;
    /**
     * This is a boxed Long, so it stays null when the JSON has no favourite_code, and unboxing it
     * then throws NullPointerException.
     */
    @SerializedName("favourite_code")
    private Long    favouriteCode;

    /**
     *       以下是自訂資料 start
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     *       以下是自訂資料 end
     */
    public String getAccount_Decode() {
        return ApiEncrypt.decryptData(account);
    }

    public void setAccount(String account) {
        // Input that MyVariable reports as already encoded is stored as is, so the account is
        // never encoded twice.
        if(MyVariable.getDataHaveEncode(account) == false)
        {
            this.account = ApiEncrypt.encryptData(account);
        }
        else
        {
            this.account = account;
        }
    }

    @Override
    public String toString() {
        // Decodes the account on each call, so this text shows the decoded account.
        return   "account=" + getAccount_Decode() + " favouriteCode=" + getVideoCode() ;
    }

    public String getAccount_Encode() {
        return account;
    }

    public String getAddOrDel() {
        return addOrDel;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getCalories() {
        return calories;
    }

    public Long getFavouriteCode() {
        return favouriteCode;
    }

    public int getInsUpload() {
        return insUpload;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public void setAddOrDel(String addOrDel) {
        this.addOrDel = addOrDel;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public void setFavouriteCode(Long favouriteCode) {
        this.favouriteCode = favouriteCode;
    }

    public void setInsUpload(int insUpload) {
        this.insUpload = insUpload;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }
}
