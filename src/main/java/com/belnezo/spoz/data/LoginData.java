/*
 * Holds a member's login fields in their stored, encoded form. The _Encode getters return them as
 * stored, and the _Decode getters for account, password and name pass them through
 * ApiEncrypt.decryptData.
 */
package com.belnezo.spoz.data;

import com.belnezo.spoz.api.ApiEncrypt;

public class LoginData {
    private String account = null; //會員帳號
    private String password; //會員密碼
    private String name; //使用者稱呼
    private String communityId; //社區代號
    private String timeStamp; //時間戳 紀錄加密時間

    public LoginData() {
    }

    public LoginData(String account, String password, String name, String communityId, String timeStamp){
        this.account = account;
        this.password = password;
        this.name = name;
        this.communityId = communityId;
        this.timeStamp = timeStamp;
    }

    /**取得帳號*/
    public String getAccount_Encode ( ) {
        // A missing account yields "" rather than null; newline characters inside the stored text
        // are removed, so "ab\ncd" becomes "abcd".
        if (account == null) return "";
        return account.replace("\n", "");
    }

    /**取得帳號*/
    public String getAccount_Decode ( ) {
        // Returns "" for a missing account before decryption; the password and name getters have
        // no such guard.
        if (account == null) return "";
        return ApiEncrypt.decryptData (account) ;
    }

    /**取得會員密碼*/
    public String getPassword_Decode ( ) {
        return ApiEncrypt.decryptData (password);
    }

    /**取得會員稱呼*/
    public String getName_Decode ( ) {
        return ApiEncrypt.decryptData (name);
    }

    /**取得社區代號*/
    public String getCommunityId_Decode ( ) {
        // Returns the stored value unchanged, with no decryption.
        return communityId;
    }

    /**取得加密的會員稱呼*/
    public String getName_Encode ( ) {
        return name;
    }

    /**取得加密的會員密碼*/
    public String getPassword_Encode ( ) {
        return password;
    }

    /**取得時間戳 紀錄加密時間*/
    public String getTimeStamp ( ) {
        return timeStamp;
    }

    /**設定帳號*/
    public void setAccount (String account) {
        this.account = account;
    }

    /**設定社區代號*/
    public void setCommunityId (String communityId) {
        this.communityId = communityId;
    }

    /**設定使用者稱呼*/
    public void setName (String name) {
        this.name = name;
    }

    /**設定會員密碼*/
    public void setPassword (String password) {
        this.password = password;
    }

    /**設定時間戳 紀錄加密時間*/
    public void setTimeStamp (String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
