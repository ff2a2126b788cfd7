/*
 * Holds app-wide static state that many screens share: mode and feature flags, the current
 * account, cached recommendation lists, and baseProtocolList, the list of BaseProtocol sensor
 * connections that most methods here read and change. Sensor helpers find entries by MAC address,
 * list position or player order, attach listeners when adding, send start, stop and light
 * commands, and disconnect or prune entries. setStopSensor and setStartSensor replace the list
 * object itself, so a reference taken earlier keeps pointing at the old list. Other helpers rank
 * player scores, build JSON payload strings from stored text plus the account fields, encode
 * Base64, check a local video's length and schedule a detection dialog. No member is synchronized.
 */
package com.belnezo.spoz.protocol;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Global {
    public static boolean IsTOP = false; // 是否為TOP方案
    public static boolean IsOTT = false; // 是否為OTT客製化專案
    public static boolean ExhibitionMode = false;// 展覽場所專用模式
    public static boolean IsCommunity30 = true;
    public static boolean IsDebugNewFeature = true;
    public static final String SPOZ_APP_ID = "com.ideabus.spoz";
    public static final String SPOZ_MULTIPLAYER_APP_ID = "com.ideabus.spoz.multiplayer";
    public static final String SPOZ_COMMUNITY_APP_ID = "com.ideabus.spoz.community";
    public static final int generalSPOZ = 1;
    public static final int tinpSPOZ = 2;
    public static final int communitySPOZ = 3;
    public static final int multiplayerSPOZ = 4;
    public static final int OTT_SPOZ = 5;
    public static final int OTT_multiplayerSPOZ = 6;
    public static int spoz_type;
    public static int presetSPOZ = 0;
    public static boolean InDevelopment = true;
    public static boolean IsUnbuiltCourses = false;

    public static ArrayList<RecommendedCoursesData> todayRecommendedCoursesList = new ArrayList<>();
    public static ArrayList<RecommendedCoursesData> defaultRandomRecommendedList = new ArrayList<>();
    public static ArrayList<RecommendedCoursesData> freeRandomRecommendedList = new ArrayList<>();
    private static boolean needShowDetectToast = false;
    private static String detectStringMessage = "";

    public static boolean IsBrainrichFinish = true;
    public static boolean IsSpozFinish = true;
    public static boolean IsSodaFinish = true;
    public static boolean IsKadaFinish = true;
    public static boolean IsWhiztoysFinish = true;
    // 是否有推廣科目在服務範圍內
    public static boolean HaveSubject = false;
    // 用於確認是否有配置過遊戲
    public static boolean IsCheckPosition = true;
    /**
     * One shared SimpleDateFormat instance; that class keeps mutable parsing state, so using it
     * from several threads at once needs outside synchronization.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static float VideoTime = 0;
    public static int FeatureTimes = 1000;
    public static int FeatureTimesHand = 1000;
    public static int FeatureTimesWaist = 1000;
    public static int FeatureTimesFoot = 1000;
    public static boolean BLERecordflag = false;
    public static String fw_version = "V1.0";
    public static String communityName = "";
    public static int PlayMode = 0; // 0: manual; -1: auto; 1~M: 各播放器USER數量
    public static int MoreBodyPlayer = 0; // 0: off; 1~M: 各播放器USER數量

    /**
     * Central registry of sensor connections, in the order they were added. List position, the
     * 1-based value stored by setListOrder, and each entry's player order are three separate
     * numbers that the lookups below mix, so check which one a caller expects.
     */
    public static List<BaseProtocol> baseProtocolList = new ArrayList<>();
    public static int[] playerBodyParts = {0, 0, 0, 0, 0};
    /**
     * Pairs of MAC address and count, using the StringInt holder below.
     */
    public static ArrayList<StringInt> ProtocolList = new ArrayList<>();
    public static boolean IsPingSuccess = false;
    /**
     * Stays -1 until updateNowWifiSpeed gets a successful reply; failed requests leave the last
     * value in place.
     */
    public static int networkResponseTime = -1;
    public static boolean wifiConnectedToHost = true;
    public static String nowTopic_code = "";
    /**
     * Read and written only through getMultiplayerGameSate and setMultiplayerGameSate.
     */
    private static MultiplayerGameSate myMultiplayerGameSate = MultiplayerGameSate.Init;
    private static int checkActionLevel = 0;         // 活動等級(訓練包的)
    public static int memberWeeksID = 0;
    // SODA功能開關
    public static boolean haveBrainRich = false;
    public static boolean haveSODA_S = false;
    public static boolean haveKada = false;
    public static boolean haveSPOZ = false;
    public static boolean haveWhiztoys = false;
    public static boolean typeIsBigSoda = false;

    public static boolean IsCommunity = true;
    public static String account_="";
    public static String memberCode_= "";

    /**
     * Returns UTF-8 Base64 with no line breaks and no trailing '=' padding, for example "ab"
     * encodes to "YWI=" and is returned as "YWI". If encoding throws, the result is the empty
     * string.
     */
    public static String getBase64(String text) {
        String strEncode = "";
        try {
            byte[] encodeByte = text.getBytes("UTF-8");
            // Base64.DEFAULT wraps output into lines and ends it with a newline, which is why
            // every '\n' is stripped on the next line.
            strEncode = Base64.encodeToString(encodeByte, Base64.DEFAULT);
            strEncode = strEncode.replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 去除結尾的補位字元
        strEncode = strEncode.replace("=", "");

        return strEncode;
    }

    /**
     * Plain mutable holder linking a MAC address to a counter; it does no validation, and a null
     * MAC is kept as given.
     */
    public static class StringInt {
        public String mac_address;
        public int count;

        public StringInt(String mac, int c) {
            mac_address = mac;
            count = c;
        }
    }

    /**
     * Each payload kind keeps a count and raw data text, set by its setter and read back only by
     * the matching getter below.
     */
    private static int BrainrichCount = 0;
    private static int MeSodaCount = 0;
    private static int SodaCount = 0;
    private static int KadaCount = 0;
    private static int WhiztoysCount = 0;
    private static String BrainrichText = "";
    private static String MeSodaText = "";
    private static String SodaText = "";
    private static String KadaText = "";
    private static String WhiztoysText = "";

    /**
     * Stores the payload text and count verbatim; the debug log is the only difference from the
     * other setters.
     */
    public static void setBrainrichString(String BrainrichText , int BrainrichCount)
    {
        if(MyVariable.deBugMode){
            Log.w("0409","Brainrich="+BrainrichText);
        }
        Global.BrainrichCount = BrainrichCount;
        Global.BrainrichText = BrainrichText;
    }

    /**
     * Builds a JSON object by string concatenation: count is written as a quoted string, and
     * account_ and memberCode_ are inserted unescaped. The data text follows the colon verbatim,
     * so it must itself be JSON for the result to parse. Example: count 2, account "a", memberCode
     * "m", data "[1,2]" gives {"count":"2","account":"a","memberCode":"m","data":[1,2]}.
     */
    public static String getBrainrichString()
    {
        String strUrl = "";
        strUrl += "{";
        strUrl += "\"count\":\""+ BrainrichCount  + "\",";
        strUrl += "\"account\":\""+ account_  + "\",";
        strUrl += "\"memberCode\":\""+ memberCode_ + "\",";
        strUrl += "\"data\":" + BrainrichText;
        strUrl += "}";
        return strUrl;
    }

    public static void setMeSODAString(String MeSodaText , int MeSodaCount)
    {
        Global.MeSodaCount = MeSodaCount;
        Global.MeSodaText = MeSodaText;
    }

    /**
     * Same layout as getBrainrichString, using the fields set by setMeSODAString or, more
     * recently, setSODAString.
     */
    public static String getMeSODAString()
    {
        String strUrl = "";
        strUrl += "{";
        strUrl += "\"count\":\""+ MeSodaCount  + "\",";
        strUrl += "\"account\":\""+ account_  + "\",";
        strUrl += "\"memberCode\":\""+ memberCode_ + "\",";
        strUrl += "\"data\":" + MeSodaText;
        strUrl += "}";
        return strUrl;
    }

    /**
     * Also overwrites the MeSoda text and count, so getMeSODAString returns this same data until
     * setMeSODAString is called again.
     */
    public static void setSODAString(String SodaText , int SodaCount)
    {
        Global.SodaCount = SodaCount;
        Global.SodaText = SodaText;
        Global.MeSodaCount = SodaCount;
        Global.MeSodaText = SodaText;
    }

    public static String getSODAString()
    {
        String strUrl = "";
        strUrl += "{";
        strUrl += "\"count\":\""+ SodaCount  + "\",";
        strUrl += "\"account\":\""+ account_  + "\",";
        strUrl += "\"memberCode\":\""+ memberCode_ + "\",";
        strUrl += "\"data\":" + SodaText;
        strUrl += "}";
        return strUrl;
    }

    public static void setKadaString(String text , int Count)
    {
        KadaCount = Count;
        KadaText = text;
    }

    /**
     * Same JSON layout as the other payload getters, filled from the last setKadaString call.
     */
    public static String getKadaString()
    {
        String strUrl = "";
        strUrl += "{";
        strUrl += "\"count\":\""+ KadaCount  + "\",";
        strUrl += "\"account\":\""+ account_  + "\",";
        strUrl += "\"memberCode\":\""+ memberCode_ + "\",";
        strUrl += "\"data\":" + KadaText;
        strUrl += "}";
        return strUrl;
    }

    public static void setWhiztoysString(String text , int Count)
    {
        WhiztoysText = text;
        WhiztoysCount = Count;
    }

    /**
     * Same JSON layout, filled from the last setWhiztoysString call.
     */
    public static String getWhiztoysString()
    {
        String strUrl = "";
        strUrl += "{";
        strUrl += "\"count\":\""+ WhiztoysCount  + "\",";
        strUrl += "\"account\":\""+ account_  + "\",";
        strUrl += "\"memberCode\":\""+ memberCode_ + "\",";
        strUrl += "\"data\":" + WhiztoysText;
        strUrl += "}";
        return strUrl;
    }


    public static int getCheckActionLevel() {
        return checkActionLevel;
    }

    /**
     * Stores the flag and message right away, then asks whatever activity is in
     * MyVariable.NowActivity after the delay to show the detect dialog. The dialog is scheduled
     * even when newValue is false.
     */
    public static void setNeedShowDetectToast(boolean newValue, String messageString) {
        needShowDetectToast = newValue;
        detectStringMessage = messageString;
        // 延遲1.5秒後顯示偵測對話框
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                MyVariable.NowActivity.setShowDetectDialog();
            }
        }, 1500);
    }




    /**
     * Returns the item right after the first entry whose video code and video type both match. If
     * nothing matches, or the match is the last item, the first item comes back instead. With list
     * [A,B,C] and the current course B, the result is C; with current C, or an unknown code, it is
     * A. An empty list gives null.
     */
    public static RecommendedCoursesData getNextRecommendedCoursesItem(String nowCourseCode, VideoData videoData) {
        if (todayRecommendedCoursesList.size() <= 0) {
            return null;
        } else {
            RecommendedCoursesData result = todayRecommendedCoursesList.get(0);
            boolean bingoFirstOne = false;
            for (RecommendedCoursesData item : todayRecommendedCoursesList) {
                if (bingoFirstOne) {
                    result = item;
                    break;
                } else {
                    // Both code and type must match, because the same code can appear under
                    // different video types.
                    if (item.getVideo_code().contentEquals(nowCourseCode) && item.getVideo_type().contentEquals(videoData.getVideoType()))
                        bingoFirstOne = true;
                }
            }
            return result;
        }
    }

    /**
     * Maps level to 6 minus level for levels 1 to 5, so 1 gives 5 and 5 gives 1; any other level,
     * including 0 or negatives, scores 0.
     */
    public static int getDetectScore(int level) {
        switch (level) {
            case 1:
                return 5;
            case 2:
                return 4;
            case 3:
                return 3;
            case 4:
                return 2;
            case 5:
                return 1;
            default:
                return 0;
        }
    }


    /**
     * The "#.00" pattern always prints two decimals but no leading zero, with DecimalFormat's
     * default half-even rounding and the default locale's separator. For example, 3.14159 becomes
     * "3.14" and 0.5 becomes ".50".
     */
    public static String get2DecimalPlaces(float value) {
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(value);
    }

    /**
     * Exact, case-sensitive match on "Foot" and "Waist"; every other value, including an empty
     * string, falls back to the hand setting.
     */
    public static int getBodyFeatureTimes(String body) {
        if (body.contentEquals("Foot")) {
            return FeatureTimesFoot;
        } else if (body.contentEquals("Waist")) {
            return FeatureTimesWaist;
        } else {
            return FeatureTimesHand;
        }
    }


    /**
     * Asks ApiConnection for a connection test and keeps the reply as a number in
     * networkResponseTime. The two failure callbacks do nothing.
     */
    private static void updateNowWifiSpeed() {
        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
            @Override
            public void onRequestSuccess(String jsonString) {
                // The reply body is expected to be a plain integer; any other text makes parseInt
                // throw NumberFormatException inside the callback.
                networkResponseTime = Integer.parseInt(jsonString);
            }

            @Override
            public void onRequestFail(String message) {

            }

            @Override
            public void onNetworkOrServerFailed(String message) {

            }
        });
    }

    /**
     * Zeroes the score, calorie and accuracy counters and clears sensor data on every non-null
     * connection, without disconnecting or removing any of them.
     */
    public static void clearBaseTrainingData()
    {
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "clearBaseTrainingData Count:" + baseProtocolList.size());
        }
        BaseProtocol baseProtocol;
        for (int i = 0; i < baseProtocolList.size(); i++) {
            baseProtocol = baseProtocolList.get(i);
            if (baseProtocol != null) {
                baseProtocol.setCorrectTimes(0);
                baseProtocol.setCaloriesLevel(0);
                baseProtocol.setCorrectRate(0);
                baseProtocol.setPlayerCalories((float) 0);
                baseProtocol.setPlayerScore(0);
                // resetAnalysisData is called on the class, not the instance, so it runs once per
                // non-null entry with the same effect each time.
                BaseProtocol.resetAnalysisData();
                baseProtocol.setClearSensorData();
            }
        }
    }

    /**
     * Ranks player slots 0 to 4 by score and returns their labels in descending score order. Slot
     * 0 starts at 99999, so it stays first unless a connected entry has player order 0 and
     * overwrites it. Example: slot 1 scores 30 and slot 2 scores 50, giving scores
     * [99999,50,30,0,0] and the result [5,2,1,3,4].
     */
    public static int[] getScoreOrder() {
        int[] score = new int[]{99999, 0, 0, 0, 0};
        boolean flag = true;//判斷是否有swap

        for (int i = 0; i < baseProtocolList.size(); i++) {
            // Only connected entries with an order below 5 write a score. When two entries share
            // an order, the later one in the list wins.
            if (baseProtocolList.get(i).isConnected() && baseProtocolList.get(i).getPlayerOrder() < 5)
                score[baseProtocolList.get(i).getPlayerOrder()] = baseProtocolList.get(i).getPlayerScore();
        }
        if(MyVariable.deBugMode){
            Log.d("global", "0623 score0=" + score[0] + ",score1=" + score[1] + ",score2=" + score[2] + ",score3=" + score[3] + ",score4=" + score[4]);
        }
        // Index 0 carries the label 5 while indexes 1 to 4 carry their own numbers, so the
        // returned array uses 5 for slot 0.
        int order[] = {5, 1, 2, 3, 4};

        // Bubble sort that repeats passes until one makes no swap. The strict '<' leaves equal
        // scores in their current order, so ties keep the lower slot first.
        while (flag) {
            flag = false;
            //進行排序，由大到小為成績，同時交換球員代號
            for (int j = 0; j < score.length - 1; j++) {
                if (score[j] < score[j + 1])        // 交換兩數
                {
                    int t = score[j];
                    score[j] = score[j + 1];
                    score[j + 1] = t;
                    int a = order[j];
                    order[j] = order[j + 1];
                    order[j + 1] = a;
                    flag = true;                  //表示有交換，需要再進行一次排序
                }
            }
        }
        return order;
    }

    /**
     * Same ranking as getScoreOrder, but connection state is ignored, slot 0 starts at 0 and
     * competes normally, and scores of entries that share an order are added together.
     */
    public static int[] getMoreBodyScoreOrder() {
        int[] score = new int[]{0, 0, 0, 0, 0};
        boolean flag = true;//判斷是否有swap

        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getPlayerOrder() < 5)
                score[baseProtocolList.get(i).getPlayerOrder()] += baseProtocolList.get(i).getPlayerScore();
        }
        int order[] = {5, 1, 2, 3, 4};

        while (flag) {
            flag = false;
            //進行排序，由大到小為成績，同時交換球員代號
            for (int j = 0; j < score.length - 1; j++) {
                if (score[j] < score[j + 1])        // 交換兩數
                {
                    int t = score[j];
                    score[j] = score[j + 1];
                    score[j + 1] = t;
                    int a = order[j];
                    order[j] = order[j + 1];
                    order[j + 1] = a;
                    flag = true;                  //表示有交換，需要再進行一次排序
                }
            }
        }
        return order;
    }

    /**
     * Returns the first entry whose player order equals i, or null. Because unassigned sensors
     * have order 0, asking for 0 returns any one of them.
     */
    public static BaseProtocol getBaseProtocolByOrder(int i) {
        for (int j = 0; j < baseProtocolList.size(); j++) {
            if (baseProtocolList.get(j).getPlayerOrder() == i) {
                if(MyVariable.deBugMode){
                    Log.d("getBaseProtocolByOrder", "1108 size:" + baseProtocolList.size() + "    get(" + j + ")");
                }
                return baseProtocolList.get(j);
            }
        }

        return null;
    }

    /**
     * Matches on exact, case-sensitive equals; every stored entry must have a non-null MAC, or the
     * comparison throws.
     */
    public static BaseProtocol getBaseProtocolByMac(String target) {
        for (int j = 0; j < baseProtocolList.size(); j++) {
            if (baseProtocolList.get(j).getMacAddress().equals(target)) {
                if(MyVariable.deBugMode){
                    Log.d("getBaseProtocolByOrder", "1108 size:" + baseProtocolList.size() + "    get(" + j + ")");
                }
                return baseProtocolList.get(j);
            }
        }

        return null;
    }

    /**
     * Returns 0 both when no entry has that order and when the matched player truly has zero
     * calories; callers cannot tell the two apart.
     */
    public static float getCaloriesByOrder(int i) {
        for (int j = 0; j < baseProtocolList.size(); j++) {
            if (baseProtocolList.get(j).getPlayerOrder() == i) {
                return baseProtocolList.get(j).getPlayerCalories();
            }
        }

        return 0;
    }

    /**
     * Like getCaloriesByOrder: the first entry with that order wins, and 0 means either no match
     * or a zero score.
     */
    public static int getScoreByOrder(int i) {
        for (int j = 0; j < baseProtocolList.size(); j++) {
            if (baseProtocolList.get(j).getPlayerOrder() == i) {
                return baseProtocolList.get(j).getPlayerScore();
            }
        }

        return 0;
    }

    /**
     * Disconnects and removes every entry that is unassigned (order 0) or whose order is above
     * member. For example, with member 2, entries ordered 0, 3 and 4 go while 1 and 2 stay.
     */
    public static void DisconnectNoUseBLE(int member) {
        for (int j = 0; j < baseProtocolList.size(); j++) {
            int pOrder = baseProtocolList.get(j).getPlayerOrder();
            if (pOrder == 0 || pOrder > member) {
                if(MyVariable.deBugMode){
                    Log.d("global", "1112 DisconnectNoUseBLE disconnect");
                }
                baseProtocolList.get(j).disconnect();
                // The order is reset before removal, so any outside reference to the removed
                // object no longer looks like an assigned player.
                baseProtocolList.get(j).setPlayerOrder(0);
                baseProtocolList.remove(j);
                // Steps back after remove so the element that moved into index j is checked too;
                // without this, adjacent entries would be skipped.
                j--;
            }
        }

    }

    /**
     * Returns 0 when no entry has this MAC, so 0 means both "not found" and "unassigned" in
     * community mode.
     */
    public static int getOrderByMac(String mac) {
        if(MyVariable.deBugMode){
            Log.d("Golbal", "mira getOrderByMac mac=" + mac);
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (mac.equals(baseProtocolList.get(i).getMacAddress())) {
                if(MyVariable.deBugMode){
                    Log.d("Golbal", "mira getOrderByMac mac-1=" + baseProtocolList.get(i).getMacAddress());
                }
                if(MyVariable.deBugMode){
                    Log.d("Golbal", "mira getOrderByMac order=" + baseProtocolList.get(i).getPlayerOrder());
                }
                // Outside community mode the answer is the 1-based list position, such as 2 for
                // the second entry; in community mode it is the assigned player order.
                if (!IsCommunity) {
                        return i + 1;
                } else {
                    return baseProtocolList.get(i).getPlayerOrder();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the highest player order, not the number of entries. Orders 1 and 3 give 3, and an
     * empty list gives 0.
     */
    public static int getNowPlayerCount() {
        int count = 0;
        for (int i = 0; i < baseProtocolList.size(); i++) {
            int order = baseProtocolList.get(i).getPlayerOrder();
            if (count < order) count = order;
        }

        return count;
    }

    /**
     * Always the 1-based list position (0 when absent), whatever IsCommunity is set to.
     */
    public static int getDeviceOrderByMac(String mac) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (mac.equals(baseProtocolList.get(i).getMacAddress())) {

                if(MyVariable.deBugMode){
                    Log.d("Golbal", "mira getOrderByMac mac-1=" + baseProtocolList.get(i).getMacAddress());
                }
                if(MyVariable.deBugMode){
                    Log.d("Golbal", "mira getOrderByMac order=" + baseProtocolList.get(i).getPlayerOrder());
                }

                return i + 1;

            }
        }

        return 0;

    }

    /**
     * Updates only the first entry with that MAC and reports whether one was found. A false result
     * means nothing changed.
     */
    public static boolean setBaseProtocolBody(String MacAddress, String body, int order) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getMacAddress().equals(MacAddress)) {
                baseProtocolList.get(i).setPlayerBody(body);
                baseProtocolList.get(i).setPlayerOrder(order);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls disconnect whether or not the entry is connected, then removes only the first match.
     */
    public static void setBaseProtocolDisconnect(String MacAddress) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getMacAddress().equals(MacAddress)) {
                baseProtocolList.get(i).disconnect();
                baseProtocolList.remove(i);
                break;
            }
        }
    }

    /**
     * Clearing the data listener keeps callbacks from reaching a listener, such as an activity,
     * that is going away; connections stay open.
     */
    public static void clearAllBLEListener() {
        if(MyVariable.deBugMode){
            Log.d("Golbal", "mira clearAllBLEListener");
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            baseProtocolList.get(i).setSPOZOnDataResponseListener(null);
        }
    }

    /**
     * Afterwards getPairCount returns 0 and order-based lookups find only unassigned entries.
     */
    public static void clearAllBLEOrder() {
        if(MyVariable.deBugMode){
            Log.d("Golbal", "mira clearAllBLEOrder");
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            baseProtocolList.get(i).setPlayerOrder(0);
        }
    }

    /**
     * Disconnects every entry first, then empties the same list object in place, so references to
     * baseProtocolList held elsewhere also see it empty.
     */
    public static void DisconnectAllBLE() {
        if(MyVariable.deBugMode){
            Log.d("Golbal", "1127 mira DisconnectAllBLE");
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if(MyVariable.deBugMode){
                Log.d("Golbal", "1127 i = " + i + ", connect = " + baseProtocolList.get(i).isConnected());
            }
            if(MyVariable.deBugMode){
                Log.d("Golbal", "1127 address = " + baseProtocolList.get(i).getMacAddress());
            }
            baseProtocolList.get(i).disconnect();
        }
        while (!baseProtocolList.isEmpty()) {
            baseProtocolList.remove(0);
        }
    }

    /**
     * Returns the existing connection for this MAC when present; only a new entry gets listeners
     * and is appended. A repeated MAC therefore never adds a second entry.
     */
    public static BaseProtocol addBaseList(Context context, String MacAddress) {
        BaseProtocol baseProtocol = getBaseProtocol(MacAddress);
        if (baseProtocol == null) {
            baseProtocol = new BaseProtocol(context, false, true);
            baseProtocol.setMacAddress(MacAddress);
            // The context is cast to both listener interfaces, so it must implement both, or a
            // ClassCastException is thrown before anything is added.
            baseProtocol.setOnConnectStateListener((BaseProtocol.OnConnectStateListener) context);
            baseProtocol.setSPOZOnDataResponseListener((SPOZProtocol.OnDataResponseListener) context);
            baseProtocolList.add(baseProtocol);
        }
        return baseProtocol;
    }

    /**
     * Disconnects only if connected, then removes the first match. Returns false, and changes
     * nothing, when the MAC is absent.
     */
    public static boolean clearBaseProtocol(String MacAddress) {
        if(MyVariable.deBugMode){
            Log.d("basepro", "1112 clearBaseProtocol");
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getMacAddress().equals(MacAddress)) {
                if (baseProtocolList.get(i).isConnected()) {
                    baseProtocolList.get(i).disconnect();
                }
                baseProtocolList.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Besides looking up the entry, it records that entry's current 1-based list position through
     * setListOrder, so this lookup also refreshes that value.
     */
    public static BaseProtocol getBaseProtocol(String MacAddress) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getMacAddress().equals(MacAddress)) {
                baseProtocolList.get(i).setListOrder(i + 1);
                return baseProtocolList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns null for an empty list rather than throwing.
     */
    public static String getFirstBaseProtocolMac() {
        if (baseProtocolList.size() != 0)
            return baseProtocolList.get(0).getMacAddress();
        else return null;
    }

    /**
     * Returns a 0-based index, one less than getDeviceOrderByMac, or -1 when absent.
     */
    public static int getBaseProtocolID(String MacAddress) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getMacAddress().equals(MacAddress)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts entries currently reporting a connection, unlike getPairCount, which counts those
     * with an assigned order.
     */
    public static int getConnectNumber() {
        int result = 0;
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).isConnected()) {
                result++;
            }
        }
        return result;
    }

    public static int getPairCount() {
        int result = 0;
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getPlayerOrder() != 0)
                result++;
        }
        return result;
    }

    /**
     * Sets light mode 0 and then clears the light on each connected entry; disconnected ones are
     * skipped, not removed.
     */
    public static void setClearSensorLight() {
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "setClearSensorLight Count:" + baseProtocolList.size());
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).isConnected()) {
                baseProtocolList.get(i).CMD_setSensorLightMode(0);
                baseProtocolList.get(i).clearLight();
            }
        }
    }

    /**
     * Stops data and sets the order light on each connected entry, disconnects the others, and
     * keeps only the connected ones.
     */
    public static void setStopSensor()
    {
        List<BaseProtocol> senserList = new ArrayList<>();
        // This is the same list object as baseProtocolList, not a copy, so get(i) on either
        // returns the same entry.
        List<BaseProtocol> baseOriginList = baseProtocolList;
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "StopSensor originCount:" + baseOriginList.size());
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).isConnected()) {
                baseProtocolList.get(i).CMD_stopSensorData();
                baseProtocolList.get(i).setLightByOrder();
                senserList.add(baseProtocolList.get(i));
            } else {// 未連線的裝置直接斷開，不保留在清單中
                baseOriginList.get(i).disconnect();
            }
        }
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "StopSensor senserCount:" + senserList.size());
        }
        // Replaces the field with a new list. Anyone holding the old list still sees the
        // disconnected entries.
        baseProtocolList = senserList;
    }

    /**
     * Disconnects entries beyond the first PlayMode positions but leaves them in the list.
     * PlayMode -1 keeps everything, and PlayMode 0 disconnects every connected entry when the list
     * is non-empty.
     */
    public static void removeOtherSensor()
    {
        List<BaseProtocol> baseOriginList = baseProtocolList;
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "PlayMode: " + PlayMode);
        }
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "removeOtherSensor sensor:" + baseOriginList.size());
        }
        if (PlayMode == -1) return; // auto, keep all device
        if (PlayMode != baseOriginList.size()) {
            // Walks backward from the end down to index PlayMode; for example, PlayMode 2 with 4
            // entries disconnects indexes 3 and 2. If PlayMode exceeds the size, the loop does not
            // run.
            for (int i = baseOriginList.size() - 1; i >= PlayMode; i--) {
                if (baseOriginList.get(i).isConnected()) {
                    baseOriginList.get(i).disconnect();
                }
            }
        }
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "removeOtherSensor final sensor:" + baseOriginList.size());
        }
    }

    /**
     * Same commands as setStopSensor, but disconnected entries are left alone and the list is not
     * replaced.
     */
    public static void setStopSensor1() {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).isConnected()) {
                baseProtocolList.get(i).CMD_stopSensorData();
                baseProtocolList.get(i).setLightByOrder();
            }
        }
    }

    /**
     * The frequency is sent before the read command, so streaming starts at the rate from
     * getDataFrequency. Disconnected entries are dropped and the field is replaced, as in
     * setStopSensor.
     */
    public static void setStartSensor()
    {
        List<BaseProtocol> senserList = new ArrayList<>();
        List<BaseProtocol> baseOriginList = baseProtocolList;
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "StartSensor originCount:" + baseOriginList.size());
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).isConnected()) {
                baseProtocolList.get(i).CMD_setSensorDataFrequency(getDataFrequency());
                baseProtocolList.get(i).CMD_readSensorData();
                baseProtocolList.get(i).clearLight();
                senserList.add(baseProtocolList.get(i));
            } else {// 未連線的裝置直接斷開，不保留在清單中
                baseOriginList.get(i).disconnect();
            }
        }

        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "StartSensor senserCount:" + senserList.size());
        }
        baseProtocolList = senserList;
    }

    /**
     * Same commands as setStartSensor, but it leaves disconnected entries in place and keeps the
     * current list object.
     */
    public static void setStartSensor1() {
        List<BaseProtocol> senserList = new ArrayList<>();
        List<BaseProtocol> baseOriginList = baseProtocolList;
        if(MyVariable.deBugMode){
            Log.d("Nono_debug", "originCount:" + baseOriginList.size());
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).isConnected()) {
                baseProtocolList.get(i).CMD_setSensorDataFrequency(getDataFrequency());
                baseProtocolList.get(i).CMD_readSensorData();
                baseProtocolList.get(i).clearLight();
            }
        }
    }

    /**
     * SpozStatus 1 takes priority and returns 2; otherwise a playerMode above 2 returns 3, and
     * anything else returns 0. The value goes straight to CMD_setSensorDataFrequency.
     */
    public static int getDataFrequency() {
        if (MyVariable.SpozStatus == 1) {
            return 2;
        } else if (MyVariable.playerMode > 2) {
            return 3;
        } else {
            return 0;
        }
    }


    /**
     * Treats the local video as playable only if MediaPlayer can open it and its whole-second
     * length equals getYoutubeEndTime. MediaPlayer.create returns null when the source cannot be
     * opened.
     */
    public static boolean getVideoCanPlay(Uri uri, VideoData videoData) {
        MediaPlayer mp = MediaPlayer.create(MyVariable.NowActivity, uri);

        if (mp == null) {
            if(MyVariable.deBugMode){
                Log.d("videoPlay", "MediaPlayer is null");
            }
            return false;
        } else {

            int duration = mp.getDuration();

            // Released right after reading the duration, since the player is used only to measure
            // length.
            mp.release();

            int vLen = videoData.getYoutubeEndTime();
            // Splits the duration into minutes and leftover seconds, dropping milliseconds. For
            // example, 125400 ms gives min "2" and sec "5", which are recombined as 125 below.
            String min = String.format("%d", TimeUnit.MILLISECONDS.toMinutes(duration));
            String sec = String.format("%d", TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

            // Exact match required: a file one second shorter or longer than the stored end time
            // is rejected.
            if (vLen != Integer.valueOf(min) * 60 + Integer.valueOf(sec)) {
                if(MyVariable.deBugMode){
                    Log.d("videoPlay", "MediaPlayer length not same");
                }
                return false;
            } else {
                if(MyVariable.deBugMode){
                Log.d("videoPlay", String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                ));}
            }
        }
        return true;
    }

    /**
     * Deletes <filesDir>/videoData/<pk>-video.mp4 for each record returned by getNoVideoData for
     * this course. Missing files are skipped, and the boolean result of delete is ignored.
     */
    public static void deleteDownloadFail(String course_code, Context context) {
        VideoDataDB videoDataDB = new VideoDataDB(context);
        ArrayList<VideoData> data = videoDataDB.getNoVideoData(course_code);
        String path = context.getFilesDir().getAbsolutePath() + "/videoData";
        for (VideoData videoDa : data) {
            String videoName = videoDa.getPk() + "-video.mp4";
            File v = new File(path + "/" + videoName);
            if (v.exists()) {
                v.delete();
            }
        }
    }

    /**
     * This value appears in every payload that the get*String builders produce.
     */
    public static void setAccount(String id)
    {
        account_ = id;
    }

    /**
     * Stored for getCheckActionLevel; the value is not checked.
     */
    public static void setCheckActionLevel(int result) {
        checkActionLevel = result;
    }

    public static String getDetectStringMessage() {
        return detectStringMessage;
    }

    /**
     * Returns only the flag from the last setNeedShowDetectToast call; it is never reset here.
     */
    public static boolean getNeedShowDetectToast() {
        return needShowDetectToast;
    }


    // 多人模式 ------------------------------------------------------

    public enum MultiplayerGameSate {
        Init,       // 初進到多人遊玩頁
        Pause,    // 收到暫停
        Game        // 收到繼續遊戲
    }

    public static MultiplayerGameSate getMultiplayerGameSate() {
        return myMultiplayerGameSate;
    }

    /**
     * Any state can follow any other; no transition is checked.
     */
    public static void setMultiplayerGameSate(MultiplayerGameSate value) {
        myMultiplayerGameSate = value;
    }


    public enum TOPBillingState {
        DELETE_CONTRACT,
        UPDATE_CONTRACT,
        CREATE_CONTENT,
        NONE
    }

}
