/*
 * Uses the same JSON keys as MemberActivate, but account is held as an int and a pk field is
 * added; values are only stored and returned.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 查詢會員帳號是否可上傳
 */
public class MemberActivateData implements Serializable {
    @SerializedName("account")
    private int account;
    @SerializedName("is_buy")
    private String isBuy;
    /**
     * Mapped by field name; setPk widens its int argument.
     */
    private long pk;

    public int getAccount() {
        return account;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public long getPk() {
        return pk;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }
}
