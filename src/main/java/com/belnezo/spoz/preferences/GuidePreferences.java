/*
 * Keeps one flag in the private preference file "spoz_guide": isOpenGuide reads true until
 * setReadGuide has written false.
 */
package com.belnezo.spoz.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 導覽頁是否已讀. The guide opens until it has been read once.
 */
public class GuidePreferences {
    private static final String PREFERENCES_NAME = "spoz_guide";
    private static final String OPEN_GUIDE = "OPEN_GUIDE";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isOpenGuide(Context context) {
        // A missing key, as on a fresh install, reads as true.
        return getPreferences(context).getBoolean(OPEN_GUIDE, true);
    }

    public static void setReadGuide(Context context) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following isOpenGuide already reads false.
        getPreferences(context).edit().putBoolean(OPEN_GUIDE, false).apply();
    }
}
