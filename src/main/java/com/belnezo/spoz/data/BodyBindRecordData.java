/*
 * Records which device, by MAC, is bound to which body part, player and group, and where it sits
 * in list order. Body code 2 maps to waist and 3 to foot, and every other code, including 0,
 * counts as hand. getBodyName and getHaveBodySupport both follow this mapping.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *     綁定的部位裝置紀錄
 */
public class BodyBindRecordData implements Serializable {
    @SerializedName("MAC")
    String mac;   //mac address
    @SerializedName("Body")
    int    body;
    @SerializedName("Player")
    int    player;
    /**
     * Gson builds the object through the implicit no-arg constructor, so this stays 1 when the
     * JSON has no GroupId key.
     */
    @SerializedName("GroupId")
    long    groupId = 1;
    @SerializedName("sort")
    int    sort;  //列表的排序

    public int getBody() {
        return body;
    }

    public String getBodyName()
    {
        // 2 = 腰, 3 = 腳, 其他皆視為手
        String BodyName = "Hand";
        switch (body)
        {
            case 2:
            {
                BodyName = "Waist";
                break;
            }
            case 3:
            {
                BodyName = "Foot";
                break;
            }
        }
        return BodyName;
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean getHaveBodySupport(boolean haveHand,boolean haveWaist,boolean haveFoot) {
        // Starts from the hand flag so that any unmapped code falls back to it. For example, body
        // 5 returns haveHand and body 3 returns haveFoot.
        boolean result = haveHand;
        switch (body)
        {
            case 2:
            {
                result = haveWaist;
                break;
            }
            case 3:
            {
                result = haveFoot;
                break;
            }
        }
        return result;
    }

    public String getMac() {
        return mac;
    }

    public int getPlayer() {
        return player;
    }

    public int getSort() {
        return sort;
    }

    public void setBody(int body) {
        this.body = body;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPlayer(int player) {
        this.player = player;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
