/*
 * Static helpers and process-wide state shared across the app's screens. It holds focus positions,
 * course and contract fields, the current activity, and formatters for dates, zero-padded numbers
 * and hex/byte text, plus network and camera checks. One shared ProgressDialog must be opened with
 * setStartingRun before its message is updated or it is closed. Sample data is loaded in a chain:
 * checkSampleData copies an asset CSV through writeVideoSampleData, then writeSQL imports it into
 * SamplingDB. Reminders are scheduled through AlarmManager to PlayAlarmReceiver.
 * setGoOfflineCourse reads Parameter's daily data, resolves each item through getVideoDataDB and
 * getVideoNameDB, and starts the Bluetooth training activity.
 */
package com.belnezo.spoz.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belnezo.spoz.BluetoothActivityCommunity;
import com.belnezo.spoz.BluetoothMoreBodyActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.alarm.PlayAlarmReceiver;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.data.SamplingData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.db.SamplingDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so each field is one value per process, read and written by whichever
 * screen touches it.
 */
public class MyVariable {
    /**
     * Debug Mode
     */
    public static boolean deBugMode = true;
    public static boolean IsCourse;
    /**
     * Two-entry position pair; resetMusicMenuPageFocusItem sets both entries back to 0.
     */
    public static int[] music_menu_page_focus_item = {0,0};
    public static int topic_page_focus_item;
    public static int main_page_focus_item;
    public static boolean InGamePage;
    public static int CourseMode = 3;
    public static boolean IsFingerFinish = false;
    public static boolean IsExerciseFinish = false;

    public static int CourseWeek = 0;

    public static boolean tapiaMode;
    public static int VideoCode;

    public static String ChatName = "ideabus";
    public static int playerMode = -1;
    /**
     * Starts at 0, which equals STATE_SELECT below.
     */
    public static int SpozStatus = 0;

    /**
     * Starts as null, unlike isfinishDataList, which starts as an empty list, so readers of this
     * list must handle null.
     */
    public  static ArrayList<VideoData> allVideoDataList = null;
    public  static ArrayList<VideoData> isfinishDataList = new ArrayList<>();

    /**
     * 傳送Push失敗
     */
    public static boolean IsPushError = false;

    /**
     * 記錄上次契約資料
     */
    public static String LAST_CONTRACT_TIME = "";
    public static String LAST_GMAIL = "";
    public static String LAST_PRODUCT_TOKEN = "";
    public static String LAST_START_DAY = "";
    public static String LAST_END_DAY = "";
    /**
     * The LAST_* strings start empty; getTOPIsExpire treats an empty end day as already expired.
     */
    public static boolean IS_CAN_BUY = true;
    public static boolean CHECK_AUTOMATIC_SUBSCRIPTION = false;
    public static boolean IS_NEED_NEW_GOOGLE_TOKEN = false;
    public static boolean isFirstOpenApp;
    public static int MusicMenuSize = 1;
    public static String TopicCode = "";
    /**
     * Spoz status
     */
    public static final int STATE_SELECT = 0x0;
    public static final int STATE_PAIR = 0x01;
    public static final int STATE_TRAINING = 0x02;
    public static final int STATE_BODY_BIND = 0x03;

    /**
     * 系統語系
     */
    public static Character SysLanguage = 'T';

    /**
     * getTopicCodeBySku reads resources through this reference, so it must be assigned before that
     * call.
     */
    public static BaseActivity NowActivity;

    /**
     * 等待掃描秒數
     */
    public static int scanBlePageSec = 20;
    /**
     * Seconds, like scanBlePageSec above.
     */
    public static int scanPlayPageSec = 30;

    public static final String URL = "http://service.example";

    /**
     * 前往手機的設定畫面
     */
    public static final int GO_TO_ACTION_SETTINGS = 202109;

    /**
     * 一天的毫秒數
     */
    private static final int INTERVAL = 86400000;

    /**
     * 重置音樂目錄停留位置
     */
    public static void resetMusicMenuPageFocusItem(){
        // Writes both slots in place rather than replacing the array, so any holder of the array
        // reference sees the reset.
        music_menu_page_focus_item[0] = 0;
        music_menu_page_focus_item[1] = 0;
    }

    /**
     * 取得語系
     * @return 語系
     */
    public static String getSysLanguage() {
        // Returns a language code and, as a side effect, sets SysLanguage. Only Chinese sets 'T'.
        // English, Vietnamese and every unlisted language set 'E'. For example, zh with country CN
        // returns "cn", zh with any other country returns "tw", and ja returns "jp", not "ja".
        String systemLanguage = Locale.getDefault().getLanguage();
        String systemCountry = Locale.getDefault().getCountry();
        if(deBugMode)
            Log.d("MyVariable","language=" + systemLanguage);
        if(systemLanguage.equals("en")){
            SysLanguage = 'E';
            return "en";
        }
        else if(systemLanguage.equals("ja")){
            SysLanguage = 'J';
            return "jp";
        }else if(systemLanguage.equals("vi")){
            SysLanguage = 'E';
            return "vi";
        }else if(systemLanguage.equals("zh")){
            SysLanguage = 'T';
            if(systemCountry.equals("CN")){
                return "cn";
            }else{
                return "tw";
            }
        }else{
            SysLanguage = 'E';
            return "en";
        }
    }

    /**
     * Hex轉ASCII
     * @param str Hex String
     * @return ASCII
     */
    public static String HexToASII(String str){
        // Reads the input two hex digits at a time and turns each pair into one char, so "4142"
        // gives "AB". Input shorter than two chars returns null, and the loop expects an even
        // length.
        if(str.length() < 2)
            return null;
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < str.length(); i+=2)
        {
            String str1 = str.substring(i, i+2);

            output.append((char) Integer.parseInt(str1, 16));
        }
        return output.toString();
    }

    /**
     * Parses the text as a long, then prints it with at least length digits and no grouping
     * separators. For example, "7" with length 3 gives "007". Text that is not a number throws
     * NumberFormatException from Long.parseLong.
     */
    public static String getStringPlace(String item ,int length){
        NumberFormat format = NumberFormat.getInstance();
        /**
         * 不要千分號的問題
         */
        format.setGroupingUsed(false);
        /**
         * 幾位數
         */
        format.setMinimumIntegerDigits(length);
        return format.format(Long.parseLong(item));
    }

    /**
     * Same padding as the String overload, applied to an int directly.
     */
    public static String getStringPlace(int item ,int length){
        NumberFormat format = NumberFormat.getInstance();
        /**
         * 不要千分號的問題
         */
        format.setGroupingUsed(false);
        /**
         * 幾位數
         */
        format.setMinimumIntegerDigits(length);
        return format.format(item);
    }

    /**
     * Two-digit lowercase hex for values 0 to 255, so 10 gives "0a". Larger values keep all their
     * digits, and negative values give eight digits, as Integer.toHexString prints the
     * two's-complement form.
     */
    public static String getShowHex(int argv){
        if(argv == 0){
            return "00";
        }
        String argv_hex = Integer.toHexString(argv);
        if(argv_hex.length() < 2){
            argv_hex = "0" + argv_hex;
        }
        return argv_hex;
    }

    /**
     * Builds local time as yyyy/MM/dd HH:mm:ss, with each field after the year padded to two
     * digits by getStringPlace.
     */
    public static String getDateTime(){
        /** 取得現在的時間 **/
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;	/** 月份+1是因為月份從0~11 **/
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return year+ "/" + getStringPlace(month, 2) +
                "/"+getStringPlace(date, 2)+" "+getStringPlace(hour, 2)+
                ":"+getStringPlace(minute, 2)+":"+getStringPlace(second, 2);
    }

    /**
     * 取得當前日期(yyyy-MM-dd)
     * @return 當前日期
     */
    public static String GatDate(){
        /** 取得現在的時間 **/
        Calendar calendar = Calendar.getInstance();

        // Produces today's date as yyyy-MM-dd in the default time zone; getTOPIsExpire compares
        // against this value.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;	/** 月份+1是因為月份從0~11 **/
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        return year+"-" + SetIntegerPlace(month,2) +"-"+SetIntegerPlace(d,2);
    }

    /**
     * 取得前一天的日期(yyyy-MM-dd)
     * @return 前一天日期
     */
    public static String GetPreDate(){
        /** 取得現在的時間 **/
        Calendar calendar = Calendar.getInstance();

        // Calendar.add carries into month and year, so the first day of a month steps back to the
        // last day of the previous month.
        calendar.add(calendar.DAY_OF_YEAR, -1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;	/** 月份+1是因為月份從0~11 **/
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        return year+"-" + SetIntegerPlace(month,2) +"-"+SetIntegerPlace(d,2);
    }

    /**
     * 取得前兩天的日期(yyyy-MM-dd)
     * @return 前兩天日期
     */
    public static String GetBeforeYesterdayDate(){
        /** 取得現在的時間 **/
        Calendar calendar = Calendar.getInstance();

        // Two days back, with the same carrying into month and year as GetPreDate.
        calendar.add(calendar.DAY_OF_YEAR, -2);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;	/** 月份+1是因為月份從0~11 **/
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        return year+"-" + SetIntegerPlace(month,2) +"-"+SetIntegerPlace(d,2);
    }

    /**
     * 轉換時間為字串
     * @param timeMillis 毫秒
     * @return String date
     */
    public static String GatTimeMillisToDateString(long timeMillis){
        // Formats in the default time zone, so the same millisecond value can give different days
        // on devices in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timeMillis);
        return sdf.format(date);
    }

    /**
     * 轉換整數自動補0
     * @param item 數字
     * @param length 幾位數
     * @return String
     */
    public static String SetIntegerPlace(int item ,int length){
        // Pads up to the minimum width but never truncates. For example, 5 with length 2 gives
        // "05", while 123 with length 2 stays "123".
        NumberFormat format = NumberFormat.getInstance();
        /**
         * 不要千分號的問題
         */
        format.setGroupingUsed(false);
        /**
         * 幾位數
         */
        format.setMinimumIntegerDigits(length);
        return format.format(item);
    }

    public static String getTOPDayConversion(String _date){
        // Only swaps slashes for dashes and appends a midnight time, so a yyyy/MM/dd input becomes
        // yyyy-MM-dd 00:00:00.
        return _date.replace("/","-") +" 00:00:00";
    }
    public static String getTOPDayConversion_YYYY_MM_DD(String _date){
        // Same slash-to-dash swap without the time part; getTOPIsExpire relies on it so that both
        // separators parse.
        return _date.replace("/","-");
    }
    public static String getStringPlace(String item){
        // Pads a single char to two, for example "5" gives "05". Empty text gives "0", and longer
        // text is returned unchanged.
        if(item.length() < 2){
            return "0" + item;
        }else{
            return item;
        }
    }

    /**
     * 取得是否有連上網路
     * @param context 內容
     * @return 是、否
     */
    public static boolean getWifiState(Context context) {
        // Returns true when Wi-Fi, mobile or Ethernet reports connected, not only Wi-Fi. Any
        // exception leaves the flags not yet set at false, and a missing ConnectivityManager gives
        // false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bRet = false;
        boolean mobile = false;
        boolean wifi = false;
        boolean ether = false;
        if(connManager != null)
        {
            try {
                NetworkInfo networkInfo = connManager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI);
                NetworkInfo mNetworkInfo = connManager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE);
                NetworkInfo mEthernet = connManager.getNetworkInfo(
                        ConnectivityManager.TYPE_ETHERNET);
                if (networkInfo != null)
                    wifi = networkInfo.isConnected();

                if (mNetworkInfo != null)
                    mobile = mNetworkInfo.isConnected();

                if (mEthernet != null)
                    ether = mEthernet.isConnected();
            } catch (Exception ignored) {
            }
        }
        if(wifi || mobile || ether)
        {
            bRet = true;
        }
        return bRet;
    }

    /**
     * 字串轉換成整數
     * @param str 字串
     * @return 轉換整數後
     */
    public static int getStringToInt(String str){
        // Null is read as 0. Any other text goes straight to Integer.valueOf, so non-numeric text
        // throws NumberFormatException.
        String argv_str = "";
        if(str == null){
            argv_str = "0";
        }else{
            argv_str = str;
        }
        return Integer.valueOf(argv_str);
    }
    /**
     * 取得拓墣方案契約時間
     * @param argv_startTime 契約開始時間
     * @param argv_endTime 契約結束時間
     * @return 契約月數
     */
    public static String getTOPContractLength(String argv_startTime,String argv_endTime){
        // Expects yyyy-MM-dd text and counts months. In the same year the result is end month
        // minus start month, for example months 3 and 9 give 6. If the months match, it gives 1
        // when the end day is later and 0 otherwise. Across years it gives 12 minus start month
        // plus end month, for example 11 then 2 gives 3, whatever the actual year gap.
        String[] startTimeList = argv_startTime.split("-");
        String[] endTimeList = argv_endTime.split("-");
        String startYear = startTimeList[0];
        String endYear = endTimeList[0];
        int length;
        String startMonth = startTimeList[1];
        String endTimeMonth = endTimeList[1];
        if(startYear.contentEquals(endYear)){
            length = Integer.valueOf(endTimeMonth) - Integer.valueOf(startMonth);
            if(length == 0){
                String startDay = startTimeList[2];
                String endDay = endTimeList[2];
                length = Integer.valueOf(endDay) > Integer.valueOf(startDay)?1:0;
            }
        }else{
            length = 12 - Integer.valueOf(startMonth) + Integer.valueOf(endTimeMonth);
        }
        return String.valueOf(length);
    }

    /**
     * 檢查拓墣方案是否過期
     * @param endTime 結束時間
     * @return 結束 回傳true 不結束 回傳false
     */
    public static boolean getTOPIsExpire(String endTime){
        // Empty text counts as expired. Otherwise the end date and today are compared as day-only
        // dates, so an end date equal to today is not expired, and unparseable text counts as
        // expired.
        if(endTime.contentEquals("")){
            return true;
        }else{
            String dateString = GatDate(); // Start date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date endDate_ = null;
            int c = 0;
            try {
                endDate_ = sdf.parse(MyVariable.getTOPDayConversion_YYYY_MM_DD(endTime));
                Date strDate = sdf.parse(dateString);
                c = endDate_.compareTo(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
            if(c < 0){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * 將byte[]轉為各種进制的字符串
     * @param bytes byte[]
     * @return 各種进制的字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        // Masking with 0xFF removes sign extension, so byte -1 becomes 255 and prints "ff", and
        // byte 10 is padded to "0a". Null or empty input returns null.
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 轉字串
     * @param bytes byte[]
     * @return String
     */
    public static String bytesToString(byte[] bytes) {
        // Appends each signed byte in decimal with no separator. For example, {1, -2, 34} gives
        // "1-234", so {1, 23} and {12, 3} both give "123". Null or empty input returns null.
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (byte aByte : bytes) {
            stringBuilder.append(Integer.toString(aByte));
        }
        return stringBuilder.toString();
    }

    /**
     * byte to ascii
     * @param bytes byte[]
     * @return ascii
     */
    public static String bytesToAscii(byte[] bytes) {
        // ISO-8859-1 maps each byte to the char with the same value from 0 to 255, so the string
        // length always equals the array length.
        String result = "";
        try {
            result = new String(bytes,"ISO8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Integer to HEX
     * @param i Integer
     * @return Hex String
     */
    public static String intToHexString(int i) {
        // Gives the same text as getShowHex for every int: only a single hex digit is padded with
        // a leading zero.
        String hexString = Integer.toHexString(i);
        if (hexString.length() == 1) {
            hexString = '0' + hexString;
        }
        return hexString;
    }

    /**
     * 字串轉換為 byte[]
     * @param hexString 字串
     * @return byte[]
     */
    public static byte[] hexToBytes(String hexString) {
        // Each output byte comes from two input chars, so an odd final char is dropped by the
        // halved length. For example, "0aff" gives {10, -1}.
        char[] hex = hexString.toCharArray();
        //轉rawData長度減半
        int length = hex.length / 2;
        byte[] rawData = new byte[length];
        for (int i = 0; i < length; i++) {
            //先將hex資料轉10進位數值
            int high = Character.digit(hex[i*2], 16);
            int low = Character.digit(hex[i*2+1], 16);
            int combine = high<<4 | low;
            //看需不需要轉為byte資料
            if(combine>0x7F){
                combine = combine + -256;
            }
            rawData[i] = (byte)combine;
        }
        return rawData;
    }

    /**
     * 將字串格式時間 -> 轉為 Milliseconds
     * @param time 時間
     * @param type 格式
     * @return long
     */
    public static long getStringTimeToMilliseconds(String time, String type) {
        long milTime = 0L;/** 當時間格式錯誤時回傳為 0 **/
        // An invalid pattern in type makes the SimpleDateFormat constructor throw
        // IllegalArgumentException, which is not caught here. Parsing uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(type);
        Date datetime = null;
        try {
            datetime = sdf.parse(time);
            milTime = datetime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milTime;
    }

    /**
     * 將 Milliseconds -> 時間格式 (yyyy/MM/dd HH:mm:ss)
     * @param milliseconds 毫秒
     * @return String
     */
    public static String getMillisecondsToStringTime(long milliseconds) {
        /** 將時間(long) 轉為 yyyy/MM/dd HH:mm:ss **/
        String time = "";
        try {
            // DateFormat.format(Object) accepts the boxed long as a Number of milliseconds since
            // the epoch, in the default time zone.
            SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            time = date.format(milliseconds);
        }catch (IllegalArgumentException e) {
            SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            time = date.format(milliseconds);
        }
        return time;
    }

    /**
     * 將 Milliseconds -> 時間格式 (yyyy/MM/dd)
     * @param milliseconds 毫秒
     * @return String
     */
    @SuppressLint("NewApi")
    public static String getMillisecondsToYYYYMMDD(long milliseconds) {
        /** 將時間(long) 轉為 yyyy/MM/dd **/
        String time = "";
        try {
            // Same boxed-millisecond formatting as getMillisecondsToStringTime, with the date part
            // only.
            SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
            time = date.format(milliseconds);
        }catch (IllegalArgumentException e) {
            SimpleDateFormat date = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                date = new SimpleDateFormat("YYYY/MM/dd");
            }
            time = date.format(milliseconds);
        }
        return time;
    }

    /**
     * 將 Long -> 時間格式
     * @param time 1597866487937
     * @param format yyyy-MM-dd HH:mm:ss
     * @return String
     */
    public static String longToString(long time,String format){
        // Formats in the default time zone through dateToString.
        return dateToString(new Date(time),format);
    }

    /**
     * 將 Long -> 時間格式
     * @param time 1597866487937
     * @param format yyyy-MM-dd HH:mm:ss
     * @return Date
     */
    public static Date longToDate(long time,String format){
        // Round-trips through the pattern, so fields missing from format are dropped. With
        // yyyy-MM-dd the result is local midnight of that day. An unparseable round trip yields
        // null through stringToDate.
        return stringToDate(dateToString(new Date(time),format),format);
    }

    /**
     * 將 Date -> 時間格式
     * @param time Sat Aug 22 11:43:00 GMT+08:00 2020
     * @param format yyyy-MM-dd HH:mm:ss
     * @return String
     */
    public static String dateToString(Date time,String format){
        // A new formatter is created on every call, so concurrent callers never share a
        // SimpleDateFormat instance.
        SimpleDateFormat date = new SimpleDateFormat(format);
        return date.format(time);
    }

    /**
     * 將 時間字串 -> Date
     * @param timeStr 時間字串
     * @param format yyyy-MM-dd HH:mm:ss
     * @return Date
     */
    public static Date stringToDate(String timeStr,String format){
        // Returns null when parsing fails, so callers must check before using the Date.
        SimpleDateFormat date = new SimpleDateFormat(format);
        Date time = null;
        try {
            time = date.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 將 秒數 -> 時間格式
     * @param timeMillis 1595065799
     * @return String
     */
    public static String getTimeMillisToDate(long timeMillis){
        // The argument is in seconds, despite its name; it is multiplied by 1000L to get the
        // milliseconds the formatter expects.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return String.format("%s",format.format(timeMillis * 1000L));
    }

    public static String getContractTime(String sku){
        // Maps only the last char of the sku: '1' gives "1", '6' gives "6", 'c' gives "12", and
        // any other char gives "0". An empty sku throws from substring.
        String time = sku.substring(sku.length() - 1);
        switch(time.charAt(0)){
            case '1':
                return "1";
            case '6':
                return "6";
            case 'c':
                return "12";
            default:
                return "0";
        }
    }

    public static String getTopicCodeBySku(String str){
        // The result comes only from the goodValueID string resource of NowActivity and does not
        // depend on str.
        str.substring(0,str.length() -1);
        return  NowActivity.getResources().getString(R.string.goodValueID);
    }


    /**
     * Starting Run
     */
    private static ProgressDialog pDialog = null;
    /**
     * All callers share one dialog field. Each call creates and shows a new dialog and overwrites
     * the reference without dismissing the one already held, so pair every call with
     * setCompletingRun.
     */
    public static void setStartingRun(String message,boolean b,boolean cancelable,Activity activity){
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(b);
        pDialog.setCancelable(cancelable);
        pDialog.show();
    }

    /**
     * Set Create Table Progress
     * @param msg Message
     */
    public static void setUpdateStartingRunProgressDialogMsg(String msg) {
        // pDialog is null until setStartingRun runs and again after setCompletingRun, so this call
        // must come between them.
        pDialog.setMessage(msg);
    }

    public static void setCompletingRun(){
        // dismiss can throw IllegalArgumentException when the dialog's window is already gone.
        // Because pDialog = null sits inside the try, a throw leaves the old reference in place.
        try {
            if (pDialog != null){
                pDialog.dismiss();
            }
            pDialog = null;
        }catch (IllegalArgumentException ea){
            Log.e("TAG",ea.getMessage());
        }
    }

    public static String getCompanyPartners(String gmail){
        // With Global.IsTOP the partner domain is appended to the given name; otherwise the result
        // is always an empty string.
        if(Global.IsTOP){
            gmail += "@partner.example";
        }else {
            gmail = "";
        }
        return gmail;
    }

    /**
     * 檢查內建範例資料庫建立沒
     * @param context 內容
     */
    public static void checkSampleData(Context context){
        // The copied CSV in the OBB directory marks that the sample table was built. If it is
        // missing, the table is created and filled. If it is present, the Config version gates a
        // one-time updateData, after which SAMPLING_VERSION becomes 1 so the update does not
        // repeat.
        File sampleDataFile = new File(context.getObbDir() + "/sampling.csv");
        if (!sampleDataFile.exists()) {
            /** 開始建立範例資料 **/
            SamplingDB db = new SamplingDB(context);
            // The table is created and this handle is closed before the copy. writeSQL later opens
            // its own SamplingDB and calls setBuild again before inserting.
            db.setBuild();
            db.close();
            writeVideoSampleData(context);
        }else{
            Config config = Config.getInstance(context);
            if(config.getSAMPLING_VERSION() != 1){
                SamplingDB db = new SamplingDB(context);
                db.updateData(103,6);
                db.close();
                config.setSAMPLING_VERSION(1);
            }
        }
    }

    public static void writeVideoSampleData(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            byte[] buffer = new byte[1024];
            int byteCount;
            // Copies in 1 KB chunks; writeSQL runs only after the whole copy succeeds. Any
            // exception is logged in debug mode only, and the import is skipped.
            InputStream is = assetManager.open("sampling.csv");
            OutputStream fos = new FileOutputStream(context.getObbDir() + "/sampling.csv");
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            is.close();
            fos.flush();
            fos.close();
            writeSQL(context);
        } catch (Exception e) {
            if (MyVariable.deBugMode) {
                Log.d("測試", "寫入失敗：" + e.toString());
            }
        }
    }

    public static void writeSQL(Context context) {
        // Every line of the copied CSV is inserted as type, code, level, name. Each line needs at
        // least four comma-separated fields, and a name containing a comma keeps only its first
        // part. Only file exceptions are caught here.
        File fp = new File(context.getObbDir() + "/sampling.csv");
        StringBuilder textStr = new StringBuilder();

        try {
            BufferedReader bin = new BufferedReader(new FileReader(fp));
            String line;
            //Read text from file
            while ((line = bin.readLine()) != null) {
                textStr.append(line).append("\n");
            }
            bin.close();
            // The text is joined with newlines and split again; split drops trailing empty
            // strings, so a final blank line adds no row.
            String[] lines = textStr.toString().split("\n");
            SamplingDB samplingDB = new SamplingDB(context);
            samplingDB.setBuild();
            for (String str : lines) {
                String[] dataStr = str.split(",");
                SamplingData samplingData = new SamplingData();
                samplingData.setVideoType(dataStr[0]);
                samplingData.setVideoCode(Integer.valueOf(dataStr[1]));
                samplingData.setSampleLevel(Integer.valueOf(dataStr[2]));
                samplingData.setVideoName(dataStr[3]);
                samplingDB.insertData(samplingData);
            }
            samplingDB.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static boolean getDataHaveEncode(String str){
        // Treats any change made by decryptData as proof that the input was encrypted; text that
        // comes back unchanged counts as not encrypted.
        String encode = ApiEncrypt.decryptData(str);
        if(!encode.contentEquals(str)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 是否有相機
     * @return True:有 False:沒有
     */
    public static boolean checkCamera(){
        boolean state;
        try{
           // getNumberOfCameras can throw RuntimeException when the camera service fails; that
           // case is reported as no camera.
           state = Camera.getNumberOfCameras() > 0;
        }catch (RuntimeException exception){
            state = false;
        }
        return state;
    }
    /**
     * Object: 目標設定個提醒
     * @param context 內容
     * @param time 時間 ex:21:50
     */
    public static void setOnAlarmSetup(Context context,String time) {
        // Expects HH:mm. Only the hour and minute are replaced, so the current seconds and
        // milliseconds carry over. For example, at 22:00, "21:50" schedules tomorrow 21:50 and
        // "22:30" schedules today.
        String[] times = time.split(":");
        int hour = Integer.valueOf(times[0]);
        int minute = Integer.valueOf(times[1]);
        /**
         * 當前時間
         */
        Calendar now = Calendar.getInstance();
        /**
         * 想要的時間
         */
        Calendar settingHours = Calendar.getInstance();
        settingHours.set(Calendar.HOUR_OF_DAY,hour);
        settingHours.set(Calendar.MINUTE,minute);
        if(settingHours.before(now)){
            /**
             * 如果時間早於當前 則加一天到明日
             */
            settingHours.add(Calendar.DATE,1);
        }
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 is shared with the weekly reminder, but the two intents differ in action,
        // so their PendingIntents do not replace each other. The matching earlier alarm is
        // cancelled first, so only one daily reminder stays scheduled.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, getAlarmMsgIntent(context), 0);
        if(alarmIntent != null && alarmMgr != null){
            alarmMgr.cancel(alarmIntent);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, setExactAndAllowWhileIdle lets the alarm fire during Doze;
            // older versions use setExact.
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, settingHours.getTimeInMillis(), alarmIntent);
        }else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, settingHours.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * 解除Alarm
     * @param context 物件
     */
    public static void setOffAlarmSetup(Context context){
        /**
         * 停止
         */
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, getAlarmMsgIntent(context),PendingIntent.FLAG_UPDATE_CURRENT);
        // The PendingIntent built above matches the daily one from setOnAlarmSetup, so only that
        // reminder is cancelled; the weekly reminder is left scheduled.
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmMgr != null)
            alarmMgr.cancel(alarmIntent);
    }

    /**
     * 設定一週後的未使用提醒
     * @param context 實體內容
     */
    public static void setAlarmNotUsedForWeek(Context context) {
        /**
         * 當前時間
         */
        Calendar c = Calendar.getInstance();
        // Exactly seven days from now, at the current time of day.
        c.add(Calendar.DATE,7);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each call cancels the previous weekly reminder and sets a new one, so every call pushes
        // the reminder back to a full week from now.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, getAlarmNotUsedMsgIntent(context), 0);
        if(alarmIntent != null && alarmMgr != null){
            alarmMgr.cancel(alarmIntent);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);
        }else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * getAlarmMsgIntent
     * @param context 內容
     * @return getAlarmMsgIntent
     */
    private static Intent getAlarmMsgIntent(Context context) {
        // This action, and not the extra, is what keeps this PendingIntent distinct from the
        // weekly one, because Intent matching ignores extras.
        Intent intent = new Intent(context, PlayAlarmReceiver.class);
        intent.setAction("com.belnezo.action.BC_ACTION");
        intent.putExtra("msg","spoz_alarm");
        return intent;
    }

    /**
     * getAlarmNotUsedMsgIntent
     * @param context 內容
     * @return getAlarmNotUsedMsgIntent
     */
    private static Intent getAlarmNotUsedMsgIntent(Context context) {
        Intent intent = new Intent(context, PlayAlarmReceiver.class);
        intent.setAction("com.belnezo.action.BW_ACTION");
        intent.putExtra("msg","spoz_not_use_for_week");
        return intent;
    }

    /**
     * 取得準備要上傳的JsonObject
     * @param offlineCourses ArrayList(OfflineCourseData)
     * @return JsonObject
     */
    public static String getUpLoadJson(ArrayList<OfflineCourseData> offlineCourses){
        // Builds one JSON object per course whose base64 member id is non-empty; others are
        // skipped. Each object holds date, email, member_id and a daily_training array with
        // getMaxCourseSize entries. An empty input list gives "[]".
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        for(OfflineCourseData item : offlineCourses){
            jsonObject = new JSONObject();
            // Training time is reduced to a local yyyy-MM-dd day.
            String args = longToString(item.getTrainingTime(), "yyyy-MM-dd");
            try {
                String memberId = item.getMember_id_base64();
                if(memberId.length() > 0) {
                    jsonObject.put("date", args);
                    jsonObject.put("email", item.getMemberCode());
                    jsonObject.put("member_id", memberId);
                    JSONArray courseArray = new JSONArray();
                    for (int index = 0; index < item.getMaxCourseSize(); index++) {
                        courseArray.put(item.getJSONObjectCourse(index));
                    }
                    jsonObject.put("daily_training", courseArray);
                    // The object is added only after all its fields are set, so a JSONException on
                    // an item leaves that item out of the array.
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    /**
     * 取得精準到小數後一位的浮點型
     * @param value 原浮點數
     * @return 處理過的浮點數
     */
    public static String getOneDecimalFloat(float value) {
        // Rounds to one decimal using the device locale, so 3.14159 gives "3.1", or "3,1" where
        // the locale uses a decimal comma.
        return String.format(Locale.getDefault(),"%.1f",value);
    }

    /**
     * 開始進行離線訓練
     * @param activity 實體
     */
    public static void setGoOfflineCourse(Activity activity){
        /**
         * 設定開始離線訓練
         */
        Parameter.setIsOfflineCourse(true);
        String memberID;
        // The offline flag is already set to true before this lookup, and it stays set even when
        // the method returns early.
        MemberDataDB memberDataDB = new MemberDataDB(activity);
        MemberData data = memberDataDB.getCurrentMember();
        // With no current member, nothing is started and the activity is not finished.
        if(data == null) {
            /**
             * 可能沒有任何會員
             */
            memberDataDB.close();
            return;
        }
        Intent intent;
        // IsCommunity30 selects the community activity with the area member id. Otherwise the
        // multi-body activity is used, with the area id under IsCommunity and the plain member id
        // in all other cases.
        if(Global.IsCommunity30){
            intent = new Intent(activity, BluetoothActivityCommunity.class);
            memberID = data.getArea_Member_Id();
        }else {
            intent = new Intent(activity, BluetoothMoreBodyActivity.class);
            if (Global.IsCommunity)
                memberID = data.getArea_Member_Id();
            else
                memberID = data.getMemberId();
        }
        OfflineCourseDB db = new OfflineCourseDB(activity);
        // The return value is ignored; the loop below reads Parameter's daily data right after
        // this call.
        db.getTodayCourse(memberID);
        VideoData videoData = null;
        ArrayList<VideoData> videoDataList = new ArrayList<>();
        // Unfinished items are collected whenever there is a daily entry.
        if(Parameter.getMaxDailyData() > 0) {
            for (DailyData dailyData : Parameter.getDailyData()) {
                if(dailyData.isFinished() == 0) {
                    VideoData dailyVideoData = getVideoDataDB(dailyData, activity);
                    videoDataList.add(dailyVideoData);
                    /** 以第一筆未完成的影片為起始 **/
                    if(videoData == null)
                        videoData = dailyVideoData;
                }
            }
        }
        // When no unfinished item resolves to a video, both databases are closed and the current
        // screen stays open.
        if(videoData == null) {
            db.close();
            memberDataDB.close();
            return;
        }
        // The list passed along may hold null entries from failed lookups; the starting type comes
        // from the first non-null one.
        intent.putExtra("videoType",videoData.getVideoType());
        intent.putExtra("titleName",Parameter.getSoundTitleName());
        intent.putExtra("data",videoDataList);
        intent.putExtra("from","main");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        db.close();
        memberDataDB.close();
        // The current activity is finished after the new one starts.
        activity.finish();
    }

    /**
     * VideoDataDB
     * @param dailyData DailyData
     * @param activity Activity
     */
    public static VideoData getVideoDataDB(DailyData dailyData,Activity activity){
        // The lookup uses only the video code; the video type is just logged.
        VideoDataDB videoDBtmp = new VideoDataDB(activity);
        VideoData videoTmpData = null;
        if(deBugMode)
            Log.i("0805","VideoType:" + dailyData.getVideoType() + "  VideoCode:" + dailyData.getVideoCode());
        videoTmpData = videoDBtmp.getData(dailyData.getVideoCode());
        videoDBtmp.close();
        if(videoTmpData == null) {
            if(MyVariable.deBugMode) {
                Log.i("0805", "VideoData is null");
            }
        }
        // This overwrites the shared sound title on every call, so it holds whatever the last
        // looked-up item set.
        getVideoNameDB(dailyData,activity);
        return videoTmpData;
    }

    /**
     * VideoNameDB
     * @param dailyData dailyData
     * @param activity Activity
     */
    public static void getVideoNameDB(DailyData dailyData,Activity activity){
        // The title language comes from BaseApplication.song_language. A missing name stores an
        // empty string rather than null.
        VideoNameDB videoNameDB = new VideoNameDB(activity);
        VideoName videoName = null;
        String song_language = BaseApplication.song_language;
        if (MyVariable.deBugMode)
            Log.i("MyVariable", "song_language:" + song_language);
        videoName = videoNameDB.getVideoName(dailyData.getVideoCode(), song_language);
        videoNameDB.close();
        Parameter.putSoundTitleName(videoName != null ? videoName.getName(): "");
    }

    /**
     * 關閉長按複製貼上
     * @param editText 編輯框
     */
    public static void closeLockEditCopy(EditText editText){
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so the cut, copy and paste toolbar never appears.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen extract editor,
        // which has editing controls of its own.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }
}
