/*
 * Billing record for Gson holding two account emails, the app and platform names, a start and end
 * day, an order id and a product token, each under the JSON key named in its SerializedName. Every
 * field starts as "", so the getters return empty text rather than null unless a setter is passed
 * null.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpozBeroreBillingData implements Serializable  {
    @SerializedName("email")
    private String email = "" ;

    @SerializedName("app_name")
    private String app_name = "";

    @SerializedName("platform")
    private String platform = "";

    /**
     * Days are plain strings; nothing here checks their format or that startday comes before
     * endday.
     */
    @SerializedName("startday")
    private String startday = "";

    @SerializedName("endday")
    private String endday = "";

    @SerializedName("orderid")
    private String orderid = "";

    /**
     * Stored apart from email under its own key; nothing here copies one field into the other.
     */
    @SerializedName("gmail")
    private String gmail = "";

    @SerializedName("product_token")
    private String product_token = "";


    public String getApp_name() {
        return app_name;
    }

    public String getEmail() {
        return email;
    }

    public String getEndday() {
        return endday;
    }

    public String getGmail() {
        return gmail;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProduct_token() {
        return product_token;
    }

    public String getStartday() {
        return startday;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndday(String endday) {
        this.endday = endday;
    }

    public void setGmail(String gmail) {
        this.gmail = gmail;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProduct_token(String product_token) {
        this.product_token = product_token;
    }

    public void setStartday(String startday) {
        this.startday = startday;
    }
}
