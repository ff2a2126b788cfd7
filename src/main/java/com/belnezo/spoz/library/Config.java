/*
 * Keeps app settings as key/value pairs in one private SharedPreferences file, reached through a
 * lazily created singleton that holds the application context. Each getter returns the stored
 * value, or a fixed default when the key is absent. Each setter writes one key with apply(), so
 * the new value is seen by the next getter at once and reaches disk later. Two methods do more
 * than read or write: getTOPMacAddress refreshes its saved copy from the device while a screen is
 * open, and setLastOfflineDays counts offline reading days at most once per date.
 */
package com.belnezo.spoz.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 系統設定檔, kept in SharedPreferences. One instance serves the whole app.
 */
public class Config {
    /**
     * Changing this name makes every setting start again from its default, because the values
     * saved under the old file are no longer read.
     */
    private static final String PREFERENCES_NAME = "spoz_config";

    /**
     * These strings are the names stored on the device; renaming one loses the value saved under
     * the old name.
     */
    private static final String PREFERENCES_FULL_SCREEN = "PREFERENCES_FULL_SCREEN";
    private static final String PREFERENCES_MILLISECONDS = "PREFERENCES_MILLISECONDS";
    private static final String ALARM_REMINDER_TIME = "ALARM_REMINDER_TIME";
    private static final String IS_ENABLE_ALARM = "IS_ENABLE_ALARM";
    private static final String ALL_VIDEO_LAST_UPDATE_TIMESTAMP = "ALL_VIDEO_LAST_UPDATE_TIMESTAMP";
    private static final String IS_AUTO_COURSE = "IS_AUTO_COURSE";
    private static final String AUTO_COURSE_SECOND = "AUTO_COURSE_SECOND";
    private static final String BIND_BLE_SET_TIMESTAMPS = "BIND_BLE_SET_TIMESTAMPS";
    private static final String CAN_USE_DYNAMIC_GROUP = "CAN_USE_DYNAMIC_GROUP";
    private static final String CHECK_DB = "CHECK_DB";
    private static final String FIX_HISTORY_SQL = "FIX_HISTORY_SQL";
    private static final String UPDATE_SQL_VERSION = "UPDATE_SQL_VERSION";
    private static final String SAMPLING_VERSION = "SAMPLING_VERSION";
    private static final String COURSE_MODE = "COURSE_MODE";
    private static final String COURSE_WEEK = "COURSE_WEEK";
    private static final String EXHIBITION_MODE = "EXHIBITION_MODE";
    private static final String SIMPLIFY_STYLE = "SIMPLIFY_STYLE";
    private static final String SHOW_DETECT_TOAST_DIALOG = "SHOW_DETECT_TOAST_DIALOG";
    private static final String IDEABUS_TABLE_STRING = "IDEABUS_TABLE_STRING";
    private static final String IS_AUTO_RECOMMEND = "IS_AUTO_RECOMMEND";
    private static final String IS_MANUAL_SET_GOAL = "IS_MANUAL_SET_GOAL";
    private static final String PARAM_TIME_OF_WEEK = "PARAM_TIME_OF_WEEK";
    private static final String PARAM_WEEK_GOAL_CAL = "PARAM_WEEK_GOAL_CAL";
    private static final String IS_TOP_PUSH_REGISTRATION = "IS_TOP_PUSH_REGISTRATION";
    private static final String TOP_MAC_ADDRESS = "TOP_MAC_ADDRESS";
    private static final String LAST_COURSES_ASK = "LAST_COURSES_ASK";
    private static final String LAST_LOADING_MAIN = "LAST_LOADING_MAIN";
    private static final String LAST_OFFLINE_DAYS = "LAST_OFFLINE_DAYS";
    private static final String LAST_OFFLINE_DATE = "LAST_OFFLINE_DATE";
    private static final String NEXT_CALL_DOWNLOAD_OFFLINE_DAYS = "NEXT_CALL_DOWNLOAD_OFFLINE_DAYS";
    /**
     * A prefix, not a whole key: getNowUser and setNowUser append the caller's key, so the key
     * "lang" is stored as "NOW_USER_lang".
     */
    private static final String NOW_USER = "NOW_USER_";
    private static final String IS_FIRST_USE_APP = "IS_FIRST_USE_APP";
    private static final String AI_EXERCISE_DATA = "AI_EXERCISE_DATA";
    private static final String RECOMMENDED_COURSES_DATA = "RECOMMENDED_COURSES_DATA";
    // 購買中的合約資料, cleared once the server has the contract
    private static final String EMAIL = "EMAIL";
    private static final String PRODUCT_TOKEN = "PRODUCT_TOKEN";
    private static final String CONTRACT_TIME = "CONTRACT_TIME";
    private static final String QRCODESTR = "QRCODESTR";
    private static final String PAYKIND = "PAYKIND";
    private static final String GMAIL = "GMAIL";

    /**
     * Created on the first getInstance call and never reset, so every later call gets the same
     * object whatever Context it passes.
     */
    private static Config config;
    private SharedPreferences preferences;

    /**
     * The application context is kept so the singleton does not hold an Activity alive; the
     * fallback covers a context whose getApplicationContext returns null.
     */
    private Config(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null)
            appContext = context;
        preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads calling at the same moment cannot each build an instance.
     */
    public static synchronized Config getInstance(Context context) {
        if (config == null)
            config = new Config(context);
        return config;
    }

    //全螢幕播放
    public boolean getDefault_full_screen() {
        return preferences.getBoolean(PREFERENCES_FULL_SCREEN, false);
    }

    public void setPREFERENCES_FULL_SCREEN(boolean isFullScreen) {
        // apply() does not block on the disk write, so it can be called from the UI thread.
        preferences.edit().putBoolean(PREFERENCES_FULL_SCREEN, isFullScreen).apply();
    }

    //最後一次校正的時間
    public void setPREFERENCES_MILLISECONDS(long milliseconds) {
        preferences.edit().putLong(PREFERENCES_MILLISECONDS, milliseconds).apply();
    }

    //每日提醒時間 "H:m"
    public String getAlarmReminderTime() {
        // Returns "20:00" until a time is saved; the setter does not check the "H:m" form, so any
        // saved string comes back as is.
        return preferences.getString(ALARM_REMINDER_TIME, "20:00");
    }

    public void setAlarmReminderTime(String time) {
        preferences.edit().putString(ALARM_REMINDER_TIME, time).apply();
    }

    public boolean getIsEnableAlarm() {
        return preferences.getBoolean(IS_ENABLE_ALARM, false);
    }

    public void setIsEnableAlarm(boolean isEnable) {
        preferences.edit().putBoolean(IS_ENABLE_ALARM, isEnable).apply();
    }

    //0 為尚未同步過
    public long getAllVideoLastUpdateTimesTamp() {
        // Default 0 means no sync has happened yet.
        return preferences.getLong(ALL_VIDEO_LAST_UPDATE_TIMESTAMP, 0L);
    }

    public void setAllVideoLastUpdateTimesTamp(long timestamp) {
        preferences.edit().putLong(ALL_VIDEO_LAST_UPDATE_TIMESTAMP, timestamp).apply();
    }

    //結束後自動進入下一個課程
    public boolean getIsAutoCourse() {
        return preferences.getBoolean(IS_AUTO_COURSE, false);
    }

    public void setIsAutoCourse(boolean isAutoCourse) {
        preferences.edit().putBoolean(IS_AUTO_COURSE, isAutoCourse).apply();
    }

    //5, 10 或 15 秒
    public int getAutoCourseSecond() {
        // Default 10 seconds; the setter stores any int without checking it is 5, 10 or 15.
        return preferences.getInt(AUTO_COURSE_SECOND, 10);
    }

    public void setAutoCourseSecond(int second) {
        preferences.edit().putInt(AUTO_COURSE_SECOND, second).apply();
    }

    //最後一次成功同步綁定的時間, 0 取全部
    public long getBindBleSetTimestamps() {
        // Default 0, which asks for every binding.
        return preferences.getLong(BIND_BLE_SET_TIMESTAMPS, 0L);
    }

    public void setBindBleSetTimestamps(long timestamps) {
        preferences.edit().putLong(BIND_BLE_SET_TIMESTAMPS, timestamps).apply();
    }

    //臨時群組
    public boolean getCanUseDynamicGroup() {
        return preferences.getBoolean(CAN_USE_DYNAMIC_GROUP, false);
    }

    public void setCanUseDynamicGroup(boolean canUse) {
        preferences.edit().putBoolean(CAN_USE_DYNAMIC_GROUP, canUse).apply();
    }

    public int getCheckDB() {
        // Default 0 until a version number has been saved.
        return preferences.getInt(CHECK_DB, 0);
    }

    public void setCheckDB(int version) {
        preferences.edit().putInt(CHECK_DB, version).apply();
    }

    public String getFixHistorySQL() {
        // Default "" until a state has been saved.
        return preferences.getString(FIX_HISTORY_SQL, "");
    }

    public void setFixHistorySQL(String state) {
        preferences.edit().putString(FIX_HISTORY_SQL, state).apply();
    }

    public int getUpdateSQLVersion() {
        // Default 0 until a version number has been saved.
        return preferences.getInt(UPDATE_SQL_VERSION, 0);
    }

    public void setUpdateSQLVersion(int version) {
        preferences.edit().putInt(UPDATE_SQL_VERSION, version).apply();
    }

    public int getSAMPLING_VERSION() {
        return preferences.getInt(SAMPLING_VERSION, 0);
    }

    public void setSAMPLING_VERSION(int version) {
        preferences.edit().putInt(SAMPLING_VERSION, version).apply();
    }

    //0 據點, 1 日照, 2 養護, 3 關閉
    public int getCourse_Mode() {
        // Default 3, so the course mode starts closed.
        return preferences.getInt(COURSE_MODE, 3);
    }

    public void setCourse_Mode(int mode) {
        preferences.edit().putInt(COURSE_MODE, mode).apply();
    }

    public int getCourse_Week() {
        // Default 0 until a week has been saved.
        return preferences.getInt(COURSE_WEEK, 0);
    }

    public void setCourse_Week(int week) {
        preferences.edit().putInt(COURSE_WEEK, week).apply();
    }

    //展覽場所專用模式
    public boolean getExhibitionMode() {
        // Default false, so the exhibition mode is off unless the key has been written.
        return preferences.getBoolean(EXHIBITION_MODE, false);
    }

    public boolean getSimplifyStyle() {
        return preferences.getBoolean(SIMPLIFY_STYLE, false);
    }

    public boolean getShowDetectToastDialog() {
        // Default true, so the dialog shows until it is turned off.
        return preferences.getBoolean(SHOW_DETECT_TOAST_DIALOG, true);
    }

    public void setShowDetectToastDialog(boolean isShow) {
        preferences.edit().putBoolean(SHOW_DETECT_TOAST_DIALOG, isShow).apply();
    }

    //Table 字串, "" 為沒有
    public String getIdeabusTableString() {
        return preferences.getString(IDEABUS_TABLE_STRING, "");
    }

    public void setIdeabusTableString(String table) {
        preferences.edit().putString(IDEABUS_TABLE_STRING, table).apply();
    }

    //運動目標: 自動建議與手動設定二擇一
    public boolean getIsAutoRecommend() {
        // Auto recommend defaults to true and manual goal to false; the two flags are stored under
        // separate keys and no method here keeps them opposite.
        return preferences.getBoolean(IS_AUTO_RECOMMEND, true);
    }

    public void setIsAutoRecommend(boolean isAuto) {
        preferences.edit().putBoolean(IS_AUTO_RECOMMEND, isAuto).apply();
    }

    public boolean getIsManualSetGoal() {
        return preferences.getBoolean(IS_MANUAL_SET_GOAL, false);
    }

    public void setIsManualSetGoal(boolean isManual) {
        preferences.edit().putBoolean(IS_MANUAL_SET_GOAL, isManual).apply();
    }

    //每週運動次數 1..7
    public int getParamTimeOfWeek() {
        // Default 3; the setter does not check the 1..7 range.
        return preferences.getInt(PARAM_TIME_OF_WEEK, 3);
    }

    public void setParamTimeOfWeek(int times) {
        preferences.edit().putInt(PARAM_TIME_OF_WEEK, times).apply();
    }

    //每週目標卡路里
    public int getParamWeekGoalCal() {
        // Default 1000 until a weekly goal is saved.
        return preferences.getInt(PARAM_WEEK_GOAL_CAL, 1000);
    }

    public void setParamWeekGoalCal(Integer cal) {
        // The Integer is unboxed for putInt, so a null argument throws NullPointerException.
        preferences.edit().putInt(PARAM_WEEK_GOAL_CAL, cal).apply();
    }

    public boolean getIsTOPPushRegistration() {
        return preferences.getBoolean(IS_TOP_PUSH_REGISTRATION, false);
    }

    public void setIsTOPPushRegistration(boolean isRegistration) {
        preferences.edit().putBoolean(IS_TOP_PUSH_REGISTRATION, isRegistration).apply();
    }

    /**
     * Read from the TOP device while a screen is open, and kept for the alarm receiver.
     */
    public String getTOPMacAddress() {
        // The device is read only while a screen is current; a non-empty address is saved and
        // returned, so a caller with no screen gets the last saved address, or "" if none was ever
        // read.
        if (MyVariable.NowActivity != null) {
            String mac = TOPFunction.getTOPMacAddress(MyVariable.NowActivity);
            if (mac != null && !mac.contentEquals("")) {
                preferences.edit().putString(TOP_MAC_ADDRESS, mac).apply();
                return mac;
            }
        }
        return preferences.getString(TOP_MAC_ADDRESS, "");
    }

    //最後詢問課程的日期
    public String getLAST_COURSES_ASK() {
        return preferences.getString(LAST_COURSES_ASK, "");
    }

    public void setLAST_COURSES_ASK(String date) {
        preferences.edit().putString(LAST_COURSES_ASK, date).apply();
    }

    //最後開啟主畫面的日期
    public String getLAST_LOADING_MAIN() {
        return preferences.getString(LAST_LOADING_MAIN, "");
    }

    public void setLAST_LOADING_MAIN(String date) {
        preferences.edit().putString(LAST_LOADING_MAIN, date).apply();
    }

    //離線後讀取課程的天數
    public int getLastOfflineDays() {
        return preferences.getInt(LAST_OFFLINE_DAYS, 0);
    }

    /**
     * true: new courses were downloaded, the count starts again. false: a course is read offline,
     * counted once per day.
     */
    public void setLastOfflineDays(boolean isDownload) {
        // A download resets both the count and the remembered date.
        if (isDownload) {
            setLastOfflineDayToZero();
            return;
        }
        String today = MyVariable.GatDate();
        // Several offline reads on the same date add one day in all: starting from count 0 and
        // date "", the first read today gives count 1 with today's date, a second read today
        // changes nothing, and the first read on the next date gives 2.
        if (!today.contentEquals(preferences.getString(LAST_OFFLINE_DATE, ""))) {
            // Count and date go in one edit, so they are saved together.
            preferences.edit().putInt(LAST_OFFLINE_DAYS, getLastOfflineDays() + 1)
                    .putString(LAST_OFFLINE_DATE, today).apply();
        }
    }

    public void setLastOfflineDayToZero() {
        // Clearing the date as well as the count makes the next offline read count as a new day.
        preferences.edit().putInt(LAST_OFFLINE_DAYS, 0).putString(LAST_OFFLINE_DATE, "").apply();
    }

    //下次可下載離線課程的時間
    public long getNextCallDownloadOfflineDays() {
        // Default 0 until a time is saved.
        return preferences.getLong(NEXT_CALL_DOWNLOAD_OFFLINE_DAYS, 0L);
    }

    public void setNextCallDownloadOfflineDays(long timestamps) {
        preferences.edit().putLong(NEXT_CALL_DOWNLOAD_OFFLINE_DAYS, timestamps).apply();
    }

    //會員CSV所用的語言
    public String getNowUser(String key) {
        // A key never written reads as "".
        return preferences.getString(NOW_USER + key, "");
    }

    public void setNowUser(String key, String value) {
        preferences.edit().putString(NOW_USER + key, value).apply();
    }

    public void setIsFirstUseApp(boolean isFirst) {
        preferences.edit().putBoolean(IS_FIRST_USE_APP, isFirst).apply();
    }

    public void setAI_ExerciseData(ExerciseServiceData data) {
        // Gson writes the whole object as JSON; a null argument is stored as the text "null".
        preferences.edit().putString(AI_EXERCISE_DATA, new Gson().toJson(data)).apply();
    }

    public void setRecommendedCoursesData(ArrayList<RecommendedCoursesData> list) {
        // Stored as one JSON array string.
        preferences.edit().putString(RECOMMENDED_COURSES_DATA, new Gson().toJson(list)).apply();
    }

    public void setEmail(String email) {
        preferences.edit().putString(EMAIL, email).apply();
    }

    public String getProduct_token() {
        // Default "" when no purchase token is saved.
        return preferences.getString(PRODUCT_TOKEN, "");
    }

    public void setProduct_token(String token) {
        preferences.edit().putString(PRODUCT_TOKEN, token).apply();
    }

    public String getContract_time() {
        // Default "" when no contract time is saved.
        return preferences.getString(CONTRACT_TIME, "");
    }

    public void setContract_time(String time) {
        preferences.edit().putString(CONTRACT_TIME, time).apply();
    }

    public void setQrcodestr(String qrcode) {
        preferences.edit().putString(QRCODESTR, qrcode).apply();
    }

    public void setPaykind(String paykind) {
        preferences.edit().putString(PAYKIND, paykind).apply();
    }

    public String getGmail() {
        // Default "" when no Gmail address is saved.
        return preferences.getString(GMAIL, "");
    }

    public void setGmail(String gmail) {
        preferences.edit().putString(GMAIL, gmail).apply();
    }
}
