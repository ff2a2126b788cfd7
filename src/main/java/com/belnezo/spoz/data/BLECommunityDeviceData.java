/*
 * Describes a device bound to a group, mapped to JSON by Gson, with the account kept only in the
 * form ApiEncrypt.encryptData returns. setAccount encodes a plain account once, getAccount_Decode
 * reverses it, and setInitTimestamps stamps the record with the current wall-clock time in
 * milliseconds.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

/**
 *     綁定群組的裝置
 */
public class BLECommunityDeviceData {
    @SerializedName("index")
    public int index;
    @SerializedName("bind_ble")
    public String bind_ble;
    private String  account;
    private long  timestamps;

    public void setAccount(String account) {
        // A value that MyVariable already reports as encoded is stored unchanged, so calling this
        // twice does not encode the account twice.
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

    public void setInitTimestamps() {
        this.timestamps =System.currentTimeMillis();
    }


    public String getAccount_Encode() {
        return account;
    }

    public String getBind_ble() {
        return bind_ble;
    }

    public int getIndex() {
        return index;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setBind_ble(String bind_ble) {
        this.bind_ble = bind_ble;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }
}
