/*
 * Represents a device in a bound group, with its index, BLE binding, group id, account and member
 * code. setDecryptMemberCode turns empty markers into "" and encodes plain input, the _Decode
 * getters reverse the encoding, and haveUserBind reports whether any member code is present.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

/**
 *     綁定群組的裝置
 */
public class BLEGroupItemData implements Serializable {
    @SerializedName("index")
    public int index;
    @SerializedName("bind_ble")
    public String bind_ble;
    @SerializedName("group_id")
    public long group_id;
    @SerializedName("memberCode")
    public String memberCode = "";//加密後的字名
    /**
     * The setter stores this as given, unlike memberCode, so it must already hold the encoded form
     * that getAccount_Decode expects.
     */
    public String  account = "";
    public String getAccount_Decode() {
        return  ApiEncrypt.decryptData(account);
    }

    public void setDecryptMemberCode(String code) {
        // Null, an empty string and the literal "false" all clear the code to "", and haveUserBind
        // then reads that as no binding.
        if(code == null)
        {
            this.memberCode = "";
        }
        else if(code.contentEquals("") || code.contentEquals("false"))
        {
            this.memberCode = "";
        }
        else
        {
            if(MyVariable.getDataHaveEncode(code) == false)
            {
                this.memberCode = ApiEncrypt.encryptData(code);
            }
            else
            {
                this.memberCode = code;
            }
        }
    }

    public String getMemberCode_Decode() {
        if(memberCode != null)
            return  ApiEncrypt.decryptData(memberCode);
        else
            return "";
    }

    public boolean haveUserBind() {
        // This check also rewrites a null field as "", and it treats the text "null" as unbound as
        // well.
        if(memberCode == null)
        {
            memberCode = "";
            return false;
        }
        else if(memberCode.contentEquals("null") || memberCode.contentEquals(""))
            return false;
        else
            return true;
    }

    public String getAccount_Encode() {
        return account;
    }

    public String getBind_ble() {
        return bind_ble;
    }

    public long getGroup_id() {
        return group_id;
    }

    public int getIndex() {
        return index;
    }

    public String getMemberCode_Encode() {
        if(memberCode != null)
            return memberCode;
        else
            return "";
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBind_ble(String bind_ble) {
        this.bind_ble = bind_ble;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Stores the value raw, with none of the empty-marker handling or encoding that
     * setDecryptMemberCode applies.
     */
    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }
}
