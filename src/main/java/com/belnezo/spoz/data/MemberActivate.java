/*
 * Pairs an account with its is_buy flag, both kept as the raw strings from the JSON, to tell
 * whether that account may upload. Gson fills it through the no-argument constructor, and the
 * two-argument one builds it directly.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**查詢會員帳號是否可上傳
 */
public class MemberActivate implements Serializable {
    @SerializedName("account")
    private String account;
    @SerializedName("is_buy")
    private String isBuy;
    public MemberActivate() {
    }

    public MemberActivate(String account, String isBuy) {
        this.account = account;
        this.isBuy = isBuy;
    }

    public String getAccount() {
        return account;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }
}
