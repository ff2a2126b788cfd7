/*
 * Holds one raw motion sample and a time value, and returns sensor readings 0–2 and 3–5 as
 * comma-joined text.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;

/**
 * AI評估用的原始資料
 */
public class AI_RawData implements Serializable {
    /**
     * This array needs at least six elements before getACC or getGYRO is called.
     */
    private Double[] userSensor;
    private float  TIME = 0;

    public void setTIME(Float time) {
        TIME = time;
    }

    public Float getTIME() {
        return TIME;
    }

    public String getGYRO() {
        return userSensor[3] + "," + userSensor[4] + "," + userSensor[5];
    }

    public String getACC() {
        return userSensor[0] + "," + userSensor[1] + "," + userSensor[2];
    }

    public void setUserSensor(Double[] userSensor) {
        this.userSensor = userSensor;
    }
}
