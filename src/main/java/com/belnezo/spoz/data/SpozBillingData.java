/*
 * Purchase record holding the pay kind, unit, billing period, account, product, order, store
 * purchase data, a QR string and an upload flag. Each period bound is stored twice, as a day
 * string and as epoch milliseconds, and the two are set independently, so nothing here keeps them
 * in agreement. app_name, unit and systemkind have getters but no setters, so they keep "spoz",
 * "1" and "1" unless Java deserialization restores other values.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;

public class SpozBillingData implements Serializable {

    /**
     * Starts empty, and setLanguage stores any text without checking it.
     */
    private String language= "";
    //金額方式
    private String paykind = "";
    //單位
    private String unit = "1";
    //開始時間 yyyy-mm-dd
    private String startday= "";
    //開始時間 millis UTC 1970
    private long startTimeMillis = 0;
    //結束時間 yyyy-mm-dd
    private String endday= "";
    //結束時間 millis UTC 1970
    private long expiryTimeMillis = 0;

    private String email= "";
    //固定
    private String app_name= "spoz";
    private String product_item= "";
    /**
     * Starts at 1 rather than 0; setContract_time accepts any int, including 0 or a negative
     * value.
     */
    private int contract_time= 1;
    private String systemkind = "1";
    /**
     * orderid, product_token, purchaseToken, signature and Sku are independent strings, each with
     * its own setter; nothing here links them or checks their content.
     */
    private String orderid= "";
    //gmail
    private String gmail= "";
    private String product_token= "";

    //qrcode
    private String qrcodestr= "";
    /**
     * The field name starts in uppercase, but its accessors are getSku and setSku.
     */
    private String Sku= "";

    /**
     * purchaseToken and signature are stored as given; nothing here checks the signature against
     * the token.
     */
    private String purchaseToken= "";
    private String signature= "";

    //0:未上傳 1:已上傳
    private int IsUpload = 0;

    public String getApp_name() {
        return app_name;
    }

    public int getContract_time() {
        return contract_time;
    }

    public String getEmail() {
        return email;
    }

    public String getEndday() {
        return endday;
    }

    /**
     * Milliseconds since the Unix epoch, 0 until set; for example, 86400000 marks one day after
     * the epoch.
     */
    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public String getGmail() {
        return gmail;
    }

    public int getIsUpload() {
        return IsUpload;
    }

    public String getLanguage() {
        return language;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPaykind() {
        return paykind;
    }

    public String getProduct_item() {
        return product_item;
    }

    public String getProduct_token() {
        return product_token;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getQrcodestr() {
        return qrcodestr;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return Sku;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public String getStartday() {
        return startday;
    }

    public String getSystemkind() {
        return systemkind;
    }

    public String getUnit() {
        return unit;
    }

    public void setContract_time(int contract_time) {
        this.contract_time = contract_time;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndday(String endday) {
        this.endday = endday;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public void setGmail(String gmail) {
        this.gmail = gmail;
    }

    /**
     * Accepts any int, although the note on the field defines only 0 and 1.
     */
    public void setIsUpload(int isUpload) {
        IsUpload = isUpload;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPaykind(String paykind) {
        this.paykind = paykind;
    }

    public void setProduct_item(String product_item) {
        this.product_item = product_item;
    }

    public void setProduct_token(String product_token) {
        this.product_token = product_token;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setQrcodestr(String qrcodestr) {
        this.qrcodestr = qrcodestr;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSku(String sku) {
        Sku = sku;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public void setStartday(String startday) {
        this.startday = startday;
    }
}
