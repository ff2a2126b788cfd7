/*
 * Pairs one text with its language, read by Gson from "language" and "name"; a missing key leaves
 * that field at "" instead of null.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 多語文字: one text and its language.
 */
public class MultiLanguageData implements Serializable {
    @SerializedName("language")
    private String language = "";
    @SerializedName("name")
    private String name = "";

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }
}
