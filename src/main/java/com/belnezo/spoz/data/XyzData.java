/*
 * Holds three axis values as text and writes them back out as a JSON object through Gson.
 */
package com.belnezo.spoz.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 三軸數值. toString gives the JSON object that Gson reads back, e.g. {"x":"0.0","y":"0.0","z":"0.0"}.
 */
public class XyzData implements Serializable {
    /**
     * No defaults here: each axis is whatever the constructor or a setter gave, null included.
     */
    @SerializedName("x")
    private String x;
    @SerializedName("y")
    private String y;
    @SerializedName("z")
    private String z;

    public XyzData(String x, String y, String z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getZ() {
        return z;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setZ(String z) {
        this.z = z;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call; an axis that is null is left out of the output, since
        // Gson skips null fields by default.
        return new Gson().toJson(this);
    }
}
