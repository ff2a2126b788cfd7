/*
 * Holds one income entry that Gson fills from the JSON keys subtotal, rank, days, day_time and
 * is_received. The public no-argument constructor leaves the fields at their defaults for Gson,
 * while the package constructor sets all five at once.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberIncome implements Serializable {
    @SerializedName("subtotal")
    private int subtotal;
    @SerializedName("rank")
    private int rank;
    @SerializedName("days")
    private String days;
    @SerializedName("day_time")
    private String dayTime;
    @SerializedName("is_received")
    private int isReceived;

    public MemberIncome() {
    }

    /**
     * Package-private, so it can only be used inside com.belnezo.spoz.data.
     */
    MemberIncome(int subtotal, int rank, int isReceived, String days, String dayTime) {
        // The parameter order differs from the field order: isReceived comes third, before the two
        // strings.
        this.subtotal = subtotal;
        this.rank = rank;
        this.isReceived = isReceived;
        this.days = days;
        this.dayTime = dayTime;
    }

    @Override
    public String toString() {
        // Shows only subtotal and rank, e.g. "subtotal=30 rank=2"; days, dayTime and isReceived
        // are left out.
        return "subtotal=" + getSubtotal() + " rank=" + getRank();

    }

    public String getDayTime() {
        return dayTime;
    }

    public String getDays() {
        return days;
    }

    public int getIsReceived() {
        return isReceived;
    }

    public int getRank() {
        return rank;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setIsReceived(int isReceived) {
        this.isReceived = isReceived;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }
}
