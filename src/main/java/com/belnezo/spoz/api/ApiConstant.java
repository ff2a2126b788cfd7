/*
 * Holds the endpoint paths and full URLs used for API requests and web pages. Most entries are
 * paths starting with "/spoz/" that need a host in front of them. The health passport login
 * instead has complete URLs for a real and a test server, and getHealthPostURL picks one through
 * the private nowURL setting. The TOP entries are relative paths, some with {placeholder} segments
 * to be filled per request. Fields declared without public are package-private, so only classes in
 * com.belnezo.spoz.api can read them.
 */
package com.belnezo.spoz.api;

/**
 * Only static members, so callers read the fields straight from the class.
 */
public class ApiConstant {
    //------------------------------------------ SPOZ ---------------------------------------------
    // 區域登入網址
    public final static String AREA_CHECK = "/spoz/api/area_login";
    // 一般登入網址
    public final static String DailyLogin = "/spoz/login";
    //------------------------------------------ 健康護照登入 ----------------------------------------------------
    // 正式
    public final static String API_URL_HEALTH = "https://portal.example/spoz/login/member_profile/";
    // 測試
    public final static String API_URL_HEALTH_Test = "http://portal-test.example/spoz/login/member_profile/";
    //------------------------------------------ URL紀錄-WEB --------------------------------------------------
    // 網頁登入網址
    public final static String WEB_LOGIN = "/spoz/app/index/spoz/0/";
    // 網頁社群登入網址
    public final static String WEB_LOGIN_COMMUNITY = "/spoz/app/area_index/spoz/0/";
    // 網頁排行榜登入網址
    public final static String WEB_RANKINGS = "/spoz/login/member_training_video/";
    // 網頁社群最新消息
    public final static String WEB_NEWS = "/spoz/api/get_latest_news/spoz/";
    //------------------------------------------ 網頁使用中 -------------------------------------------
    // 檢測送出的網頁
    public final static String DetectReport_URL = "/spoz/ai_app/member_inspection_record/member_id/language";
    //檢測送出的網頁---專家
    public final static String Expert_Record_URL = "/spoz/ai_app/member_dementia_new_report/member_id/app_name/dementia/language";
    // 網頁健康護照
    public final static String Health_Passport = "/spoz/login/member_profile/";
    // 網頁訓練紀錄
    public final static String API_URL_Daily_Report = "/spoz/login/member_daily_report/web/start_date/end_date/";
    //網頁兌換紀錄
    public final static String WEB_EXCHANGE = "/shop/index.php?route=api/login&";


    //------------------------------------------  account -----------------------------------------------------
    // 會員登入
    public final static String USER_CHECK = "/spoz/api/login";
    // 註冊會員
    public final static String USER_ADD = "/spoz/api/add_user";

    /**
     * 取得會員是否有購買訂閱
     */
    static final String GetMemberService = "/spoz/api/get_member_service";

    /**
     * Google Billing
     */
    public static final String SET_BILLING_CONTRACT = "/spoz/api/set_contract"; //建立訂單
    /**
     * Public like SET_BILLING_CONTRACT, so code outside this package can build both the
     * order-creation request and this query for active subscriptions.
     */
    public static final String GET_BILLING_CONTRACT = "/spoz/api/get_iap_processed_order"; //查詢所有有效訂閱
    /**
     * Unlike the paths around it, this is a complete host address ending in a slash rather than a
     * path.
     */
    public static final String INSTRUCTIONS_HOST = "https://www.instructions.example/"; //指示訊息


    // 編輯會員資料
    static final String SET_MEMBER_INFO = "/spoz/api/edit_member";
    // 帳號綁定與解除綁定
    static final String SET_BIND_AND_UNBIND = "/spoz/api/set_bind_and_unbind";
    // 取得會員購買狀態
    static final String GET_MEMBER_ISBUY = "/spoz/api/get_member_isbuy";
    // 回報會員購買狀態
    static final String SET_MEMBER_ISBUY = "/spoz/api/set_member_isbuy";
    // 是否已綁定其他信箱
    public static final String GET_GMAIL_CAN_BUY = "/spoz/api/get_isBindOtherEmail";

    /**
     * Path for the set_spoz_rawdata_list endpoint; search by this path text when tracing where raw
     * data is uploaded.
     */
    static final String SET_SPOZ_ROWDATA_LIST = "/spoz/api/set_spoz_rawdata_list";


    /**
     * Has a matching read path, GET_AI_OFFLINE_COURSE, in the get section below, with the same
     * resource name.
     */
    static final String SET_AI_OFFLINE_COURSE = "/spoz/api/set_ai_offline_course";
    static final String SET_SPOZ_TRAINING_RECORDS = "/spoz/api/set_spoz_training_records";

    /**
     * for AI 訓練紀錄
     */
    static final String SetAITrainingRecords = "/spoz/api/set_ai_training_day";
    /**
     * Same ai_training_day resource as SetAITrainingRecords above, read instead of written.
     */
    static final String GetAITrainingRecords = "/spoz/api/get_ai_training_day";


    //------------------------------------------ get method--------------------------------------------------
    // 取得系統時間
    static final String GET_SYSTEM_TIME = "/spoz/api/get_systime";
    // 取得下載影片
    static final String GET_VIDEO = "/spoz/api/get_download_video";
    static final String GET_AI_OFFLINE_COURSE = "/spoz/api/get_ai_offline_course";
    static final String GET_RECOMMENDED_COURSES = "/spoz/api/get_recommended_courses";
    /**
     * Read counterpart of SET_WORKOUTS_RECORDS in the set section below.
     */
    static final String GET_WORKOUTS_RECORDS = "/spoz/api/get_workouts_records";

    static final String GET_API_VERSION = "/spoz/api/get_api_version"; //取API版本號

    // 取得所有影片
    static final String GET_ALL_VIDEO = "/spoz/api/get_all_video";
    // 取得favorite影片
    static final String GET_FAVOURITE = "/spoz/api/get_video_favourite";
    // 取得APP代號與版本號
    static final String GET_APP_VERSION = "/spoz/api/get_app_version";
    // 取得好友分組
    static final String GET_GROUP_BIND = "/spoz/api/get_group_bind";
    // 取得主題區域
    static final String GET_TOPIC_AREA = "/spoz/api/get_topic_area";
    // 取得線上課程版位
    static final String GET_LINE_ACTIVITY_GROUP = "/spoz/api/get_line_activity_group";
    // 取得動作分數
    static final String GET_SCORE = "/spoz/api/get_action_score";
    // 取得回覆時間
    static final String GET_REPLY_TIME = "/spoz/api/reply_timestamps";
    // 取得隊名
    static final String GET_SONG_TEAM = "/spoz/api/get_song_team";
    // 取得主題
    static final String GET_SONG_TOPIC = "/spoz/api/get_song_topic";
    // 取得等級折扣
    static final String GET_LEVEL_DISCOUNT = "/spoz/api/get_level_discount";
    // 檢測狀態
    static final String GET_DETECTION_STATUS = "/spoz/api/get_detection_status";
    // 取得目前區域化已收藏的影片
    static final String GET_AREA_FAVOURITE = "/spoz/api/get_area_video_favourite";
    // 取得分數類型
    static final String GET_SCORE_TYPE = "/spoz/api/get_score_type";
    // 取得綁定與解除綁定資料
    static final String GET_BIND_AND_UNBIND = "/spoz/api/get_bind_and_unbind";
    //取得下載影片清單
    static final String GET_DOWNLODA_VIDEO = "/spoz/api/get_download_video";

    /**
     * GET_SPOZ_DETECT and SET_SPOZ_DETECT share the spoz_detection resource name, one reading and
     * one writing.
     */
    static final String GET_SPOZ_DETECT = "/spoz/api/get_spoz_detection";

    static final String SET_SPOZ_DETECT = "/spoz/api/set_spoz_detection";

    // set method--------------------------------------------------
    // 回傳取消或按下favorite影片
    static final String SET_FAVOURITE = "/spoz/api/set_video_favourite";
    // 回傳目前區域化已收藏的影片
    static final String SET_AREA_FAVOURITE = "/spoz/api/set_area_video_favourite";
    // 回傳訓練分數
    static final String SET_SCORE = "/spoz/api/set_action_score";
    // 回傳綁定好友
    static final String SET_GROUP_BIND = "/spoz/api/set_group_bind";
    //回傳訓練紀錄
    static final String SET_WORKOUTS_RECORDS = "/spoz/api/set_workouts_records";
    //回傳上傳影片(使用者上傳影片)
    static final String SET_UPLOAD_VIDEO_MADE = "/spoz/api/set_upload_video_made";


    //------------------------- URL紀錄-WEB -------------------------------------------------------
    public static String getHealthPostURL(){
        // Returns a complete URL rather than a path: Real gives API_URL_HEALTH and Test gives
        // API_URL_HEALTH_Test. The default branch also gives the real URL, so any enum value added
        // later falls back to it.
        String url;
        switch (nowURL){
            case Real:
                url = API_URL_HEALTH;
                break;
            case Test:
                url = API_URL_HEALTH_Test;
                break;
            default:
                url = API_URL_HEALTH;
                break;
        }

        return url;
    }

    /**
     * The two server choices that getHealthPostURL can switch on.
     */
    private enum URLAPI {
        Real, //正式版
        Test, //測試區
    }

    /**
     * Private and not final, but nothing in this class reassigns it, so getHealthPostURL returns
     * API_URL_HEALTH.
     */
    private static URLAPI nowURL = URLAPI.Real;


    //------------------------------ TOP -----------------------------------------------------------------
    //TOP上傳使用者資料
    public static final String setDetailTOP = "api/setDetail";
    //TOP上傳訓練紀錄
    public static final String setFaSendTOP = "api/faSend";
    //TOP上傳訊息
    public static final String getChatSendTOP = "chatSend/{mac}/{dnickname}/{channelId}/{message}";
    //TOP取得訊息
    public static final String getChatListTOP = "chatList/{mac}/{channelId}/{len}";

    //TOP變更名字
    public static final String getChatNicknameTOP = "chatNickname/{mac}/{nickname}";
}
