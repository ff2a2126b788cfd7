package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.data.DetectionStatusData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BaseUtils;
import util.TimeUtils;

/**
 * Static wrappers around the app's HTTP API. client, handler and API_URL must be set before any
 * request is made. Every listener callback is delivered through handler, never on the OkHttp
 * callback thread.
 */
public class ApiConnection {
    private static OkHttpClient client;
    private static Handler handler;
    private static String API_URL;

    public interface OnDetectionStatus {

        /**
         * 當api連接成功，但呼叫端有錯誤
         *
         * @param msg
         */
        void onRequestFail(String msg);

        /**
         * 當api連接成功，且呼叫端無錯
         *
         * @param data
         */
        void onRequestSuccess(DetectionStatusData data);

        /**
         * 當Network Error或 403
         */
        void onNetworkOrServerFailed(String msg);
    }

    /**
     * Sends the account and app name as form fields and reports the first detection status found
     * in the reply.
     */
    public static void getDetectionStatus( String account,String AppName,
            final OnDetectionStatus listener) {
        String url =
                API_URL + "/spoz/api/get_detection_status";
        if (MyVariable.deBugMode) Log.d("20220311", "API8.3 url:" + url);

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email",account)
                .addFormDataPart("app_name",AppName)
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
        //加入查詢佇列, 開始請求.及設定資料
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // 1. 錯誤捕捉
                handler.post(new Runnable() {// 如果請求失敗.執行失敗程序
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage().toString());
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call,
                    okhttp3.Response response) throws IOException {
                //2. 請求完成
                // 執行請求成功，將回應的 response 存入此變數中
                ResponseBody body = response.body();
                // The body is read on the OkHttp callback thread before posting, so the blocking
                // read never runs on the handler's thread.
                final String finalBody = body != null ? body.string() : null;

                handler.post(new Runnable() {// 執行請求成功程序，將查詢結果傳回
                    @Override
                    public void run() {
                        try {
                            if (MyVariable.deBugMode)
                                Log.d("20220415", "API8.3 response:" + finalBody);
                            JSONObject json = new JSONObject(finalBody);
                            int code = json.getInt("code");
                            // The message field is read before the switch. A 10000 reply without
                            // it therefore still ends in onRequestFail, through the JSONException
                            // branch.
                            String message = json.getString("message");
                            switch (code) {
                                case 10000:
                                    JSONArray array = json.getJSONArray("data");
                                    ArrayList<DetectionStatusData> list = new Gson().fromJson(array.toString(),
                                            new TypeToken<ArrayList<DetectionStatusData>>() {
                                            }.getType());
                                    // Only the first status in the list is delivered. An empty
                                    // list counts as a request failure, not a network one.
                                    if (list.size() > 0) {
                                        if (listener != null) listener.onRequestSuccess(list.get(0));
                                    } else {
                                        if (listener != null) listener.onRequestFail("沒資料");
                                    }
                                    break;

                                // These two codes are reported as caller errors. Every other code
                                // except 10000 goes to onNetworkOrServerFailed.
                                case 2006:
                                case 2022:
                                    if (listener != null) listener.onRequestFail(message);
                                    break;

                                default:
                                    if (listener != null) listener.onNetworkOrServerFailed(message);
                                    break;
                            }//end switch(code)
                        } catch (JSONException e) {
                            // Unlike getSystemTime, getFavourite and setFavourite, this method
                            // reports a malformed reply through onRequestFail.
                            e.printStackTrace();
                            if (listener != null) listener.onRequestFail(e.getMessage());
                        } catch (NumberFormatException e) {
                            if (listener != null) listener.onRequestFail(e.getMessage());
                        } finally {
                            // The response is closed only after the posted runnable has finished
                            // parsing, whichever branch was taken.
                            response.close();
                        }
                    }//end run
                });//end handle
            }// end onResponse
        });// end request結束
    }

    public interface OnGetSystemTimeListener {
        /**
         * 當時間校正完成
         */
        void onCheckOK();

        /**
         * 當api連接成功，但呼叫端有錯誤
         */
        void onRequestFail(String message);

        /**
         * 當Network Error或 403
         */
        void onNetworkOrServerFailed(String message);
    }

    /**
     * Compares the server clock with the phone clock and saves the phone timestamp when they are
     * close enough. The listener must not be null, since it is called without a check.
     */
    public static void getSystemTime(Context mContext,final OnGetSystemTimeListener listener) {
        String url = API_URL + "/spoz/api/get_systime";

        Request request = new Request.Builder().url(url).get().build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 1. 錯誤捕捉
                e.printStackTrace();
                handler.post(new Runnable() {
                    public void run() {
                        // 如果請求失敗.執行失敗程序
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //2. 請求完成
                String getData = null;
                ResponseBody body = response.body();
                if (body != null) {
                    getData = body.string();
                }
                // 2.1 例外捕捉
                final String finalBody = getData;
                if (MyVariable.deBugMode) Logger.json(getData);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 執行請求成功程序，將查詢結果傳回
                        try {
                            JSONObject json = new JSONObject(finalBody);
                            if ( json.getInt("code") != 10000) {
                                String message = json.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray array = json.getJSONArray("data");
                                // Only the first element of data is read. An empty array throws
                                // JSONException, which is reported through
                                // onNetworkOrServerFailed.
                                JSONObject dataJson = array.getJSONObject(0);
                                long systemTimestamp = dataJson.getLong("systime");
                                long phoneTimestamp = TimeUtils.getTimeStamp();

                                if (MyVariable.deBugMode) Log.d("測試1227", "systemTimestamp=" + systemTimestamp + " phoneTimestamp=" + phoneTimestamp);

                                // 伺服器與手機時間相差不超過 30 才算校正完成
                                if (TimeUtils.getDistance(systemTimestamp, phoneTimestamp) <= 30) {
                                    // The phone's own timestamp is stored here, not the server's,
                                    // and only once the two clocks agree. If the gap is larger,
                                    // neither onCheckOK nor any failure callback runs.
                                    Config.getInstance(mContext).setPREFERENCES_MILLISECONDS(phoneTimestamp);
                                    listener.onCheckOK();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            response.close();
                        }
                    }//end run
                });//end handle
            }// end onResponse
        });// end request
    }

    public interface OnGetFavouriteListener {
        /**
         * 當api連接成功，但呼叫端有錯誤
         */
        void onRequestFail(String message);

        /**
         * 當api連接成功，且呼叫端無錯
         *
         * @param boolean1
         */
        void onRequestSuccess(Boolean boolean1);

        /**
         * 當Network Error或 403
         */
        void onNetworkOrServerFailed(String message);
    }

    /**
     * Replaces the current member's uploaded local favourites with the server's list. Each
     * favourite's calories are computed from the member's weight and the video's difficulty and
     * length.
     */
    public static void getFavourite( Context mContext,final OnGetFavouriteListener listener){
        String url = API_URL +"/spoz/api/get_video_favourite";

        MemberDataDB db = new MemberDataDB(mContext);
        // The email field carries the encoded account of the current member, and the same value is
        // used for the local delete and insert below.
        String account = db.getCurrentMember().getAccount_Encode();
        db.close();

        if (MyVariable.deBugMode) Log.d("測試 getFavourite", "account=" + account);
        if (MyVariable.deBugMode) Log.d("測試 getFavourite", "加密後 account=" + account);

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", account)
                .addFormDataPart("app_name", "spoz")
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 1. 錯誤捕捉
                e.printStackTrace();
                handler.post(new Runnable() {
                    public void run() {
                        // 如果請求失敗.執行失敗程序
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 2. 請求完成
                String getData = null;
                ResponseBody body = response.body();
                if (body != null) {
                    getData = body.string();
                }
                // 2.1 例外捕捉
                final String finalBody = getData;
                if (MyVariable.deBugMode) Logger.json(getData);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 執行請求成功程序，將查詢結果傳回
                        try {
                            JSONObject json = new JSONObject(finalBody);
                            if (json.getInt("code") != 10000) {
                                String message = json.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray array = json.getJSONArray("data");
                                if (MyVariable.deBugMode) Log.d("測試getFav10000",array.toString());
                                ArrayList<FavouriteData> list = new Gson().fromJson(array.toString(),
                                        new TypeToken<ArrayList<FavouriteData>>() {
                                        }.getType());

                                //刪除所有雲端有的收藏
                                if(list.size()>0){
                                    // Only rows for this account that are already marked as
                                    // uploaded are removed, so local favourites still waiting to
                                    // be uploaded survive the sync. When the server list is empty,
                                    // nothing is deleted at all.
                                    FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                    String uploadWhere ="account=? AND ins_upload=?";
                                    String[] args2 = {account,"1"};
                                    boolean result = favoriteDataDB.deleteWhere(
                                            uploadWhere,args2);
                                    if(MyVariable.deBugMode)Log.d("測試getFav10000",result?
                                            "刪除已上傳雲端的我的最愛成功！":"刪除已上傳雲端的我的最愛失敗!");
                                    favoriteDataDB.close();
                                }

                                //更新
                                for(int i=0;i<list.size();i++){
                                    FavouriteData favouriteData = list.get(i);
                                    int videoCode = favouriteData.getVideoCode();
                                    VideoDataDB videoDataDB = new VideoDataDB(mContext);
                                    String where = "video_code=?";
                                    String[] args = {String.valueOf(videoCode)};
                                    ArrayList<VideoData> videoDataArrayList=
                                            videoDataDB.getDatasWhere(where,args);
                                    // A favourite whose video is not in the local video table is
                                    // skipped and not stored, because its calories need that
                                    // video's difficulty and length.
                                    if(videoDataArrayList.size()==0){
                                        videoDataDB.close();
                                        continue;
                                    }
                                    VideoData vd = videoDataArrayList.get(0);

                                    //取得使用者體重
                                    MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                    float weight = memberDataDB.getCurrentMember().getWeight();//kg
                                    memberDataDB.close();


                                    //計算消耗熱量
                                    float level = vd.getDifficulty() / 2 - 1;//幾顆星
                                    // Calories per hour per kilogram rise by 0.5 for each star,
                                    // starting from a base of 3.0. For difficulty 6 the level is 6
                                    // / 2 - 1 = 2, so cal = 2 * 0.25 / 0.5 + 3.0 = 4.0.
                                    double cal = level * 0.25 / 0.5 + 3.0;
                                    float duration = vd.getVideoTime();//sec (second)
                                    // Duration is in seconds, hence the division by 3600. For a
                                    // weight of 60 kg, cal of 4.0 and a 1800 s video, the result
                                    // is 60 * 4.0 * 1800 / 3600 = 120 calories.
                                    float calories = (float) (weight*cal * duration / 3600.0);
                                    //取到小數點下兩位

                                    FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                    // Adding the loop index keeps the codes distinct across the
                                    // rows inserted in one pass, even if the timestamp has not
                                    // advanced between iterations.
                                    favouriteData.setFavouriteCode(TimeUtils.getTimeStamp()+i);
                                    favouriteData.setAccount(account);
                                    favouriteData.setCalories(BaseUtils.getScaleToString(calories,2));
                                    favouriteData.setAddOrDel("add");
                                    // Rows taken from the server are stored as already uploaded,
                                    // so the delete step of the next sync replaces them.
                                    favouriteData.setInsUpload(1);
                                    favoriteDataDB.insertData(favouriteData);
                                    favoriteDataDB.close();
                                    videoDataDB.close();
                                }
                                // Success is reported once the loop ends, even if some favourites
                                // were skipped.
                                listener.onRequestSuccess(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            response.close();
                        }
                    }//end run
                });//end handle
            }// end onResponse
        });// end request
    }

    public interface OnLineActivityGroup {
        /**
         * 當api連接成功，但呼叫端有錯誤
         */
        void onRequestFail(String message);

        /**
         * 當api連接成功，且呼叫端無錯
         *
         * @param datas
         */
        void onRequestSuccess(ArrayList<CompetitionGroupData> datas);

        /**
         * 當Network Error或 403
         */
        void onNetworkOrServerFailed(String message);
    }

    /**
     * Fetches the groups for the logged-in account. Without login data it fails at once with "not
     * login" and sends no request.
     */
    public static void getLineActivityGroup(Context mContext,OnLineActivityGroup listener) {
        String url = API_URL +"/spoz/api/get_line_activity_group";
        String language = mContext.getString(R.string.language);
        String member_code = "";

        LoginDataDB loginDataDB = new LoginDataDB(mContext);
        LoginData loginData = loginDataDB.getData();
        loginDataDB.close();
        if(loginData == null){
            if(listener !=null)listener.onRequestFail("not login");
            return;
        }
        String memberId = loginData.getAccount_Encode();

        if (Global.IsCommunity) {
            MemberDataDB db = new MemberDataDB(mContext);
            MemberData memberData = db.getCurrentMember();
            db.close();
            // In community mode, a missing current member ends the call with no listener callback
            // at all.
            if (memberData == null) return;//未登入
            // Outside community mode, member_code stays empty and is still sent as an empty form
            // field.
            member_code = memberData.getMemberCode_Encode();
        }
        final String finalAccount = memberId;
        final String finalMember_code = member_code;

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("account", memberId)
                .addFormDataPart("member_code", member_code)
                .addFormDataPart("lang", language)
                .build();

        Request request = new Request.Builder().url(url).post(body).build();

        //加入查詢佇列, 開始請求.及設定資料
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {// 如果請求失敗.執行失敗程序
                    public void run() {
                        if(listener != null)listener.onNetworkOrServerFailed(e.getMessage().toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 2. 請求完成
                String getData = null;
                ResponseBody body = response.body();
                if (body != null) {
                    getData = body.string();
                }
                // 2.1 例外捕捉
                final String finalBody = getData;
                handler.post(new Runnable() {// 執行請求成功程序，將查詢結果傳回
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(finalBody);

                            int code = json.getInt("code");
                            String message = json.getString("message");
                            switch (code) {
                                case 10000:
                                    JSONArray array = json.getJSONArray("data");
                                    ArrayList<CompetitionGroupData> datas = new ArrayList<>();
                                    // Any item lacking one of these fields aborts the whole list.
                                    // The JSONException branch then reports onRequestFail, and no
                                    // partial list is delivered.
                                    for (int i = 0; i < array.length(); i++) {
                                        CompetitionGroupData data = new CompetitionGroupData();
                                        JSONObject jsonData = array.getJSONObject(i);
                                        data.setApp_name(jsonData.getString("app_name"));
                                        data.setActivity_name(jsonData.getString("activity_name"));
                                        data.setActivity_id(jsonData.getString("activity_id"));
                                        data.setLine_group_id(jsonData.getString("line_group_id"));
                                        data.setLine_qr_code(jsonData.getString("line_qr_code"));
                                        data.setSettlement_time(jsonData.getString("settlement_time"));
                                        data.setMax_people(jsonData.getInt("max_people"));
                                        // The goal object is kept as its JSON text rather than
                                        // parsed further.
                                        data.setCompetition_goal(jsonData.getJSONObject("competition_goal").toString());
                                        data.setJoin_people(jsonData.getInt("join_people"));
                                        data.setIs_join(jsonData.getInt("is_join"));
                                        data.setRanking(jsonData.getInt("ranking"));
                                        data.setSong_language(jsonData.getString("song_language"));
                                        // Every item is stamped with the account and member code
                                        // this request was sent with, not with values from the
                                        // reply.
                                        data.setAccount(finalAccount);
                                        data.setMember_code(finalMember_code);

                                        datas.add(data);
                                    }
                                    if(listener !=null) listener.onRequestSuccess(datas);
                                    break;

                                // Here every code other than 10000 is treated as a caller error,
                                // including server-side ones.
                                default:
                                    if(listener != null) listener.onRequestFail(message);
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is reported the same way as a rejected request.
                            if( listener != null) listener.onRequestFail(e.getMessage().toString());
                        } finally {
                            response.close();
                        }
                    }//end run
                });//end handle
            }// end onResponse
        });// end request
    }


    public interface OnSetFavouriteListener {
        /**
         * 當api連接成功，但呼叫端有錯誤
         */
        void onRequestFail(String message);

        /**
         * 當api連接成功，且呼叫端無錯
         *
         * @param boolean1
         */
        void onRequestSuccess(Boolean boolean1);

        /**
         * 當Network Error或 403
         */
        void onNetworkOrServerFailed(String message);
    }

    /**
     * Sends one add or delete of a favourite. On success, the change is mirrored in the local
     * favourite table for the logged-in account.
     */
    public static void setFavourite( Context mContext,
            FavouriteData data,final OnSetFavouriteListener listener) {
        String url = API_URL +
                "/spoz/api/set_video_favourite";
        LoginDataDB loginDataDB = new LoginDataDB(mContext);
        LoginData loginData = loginDataDB.getData();
        String account = loginData.getAccount_Encode();
        loginDataDB.close();
        if (MyVariable.deBugMode) Log.d("測試 getFavourite", "account=" + account);
        if (MyVariable.deBugMode) Log.d("測試 getFavourite", "加密後 account=" + account);

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("email",account)
                .addFormDataPart("video_code",data.getVideoCode()+"")
                .addFormDataPart("add_time",data.getAddTime())
                .addFormDataPart("add_or_del",data.getAddOrDel())
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 1. 錯誤捕捉
                e.printStackTrace();
                handler.post(new Runnable() {
                    public void run() {
                        // 如果請求失敗.執行失敗程序
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 2. 請求完成
                String getData = null;
                ResponseBody body = response.body();
                if (body != null) {
                    getData = body.string();
                }
                // 2.1 例外捕捉
                final String finalBody = getData;
                if (MyVariable.deBugMode) Logger.d(getData);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 執行請求成功程序，將查詢結果傳回
                        try {
                            JSONObject json = new JSONObject(finalBody);
                            if (json.getInt("code") != 10000) {
                                String message = json.getString("message");
                                listener.onRequestFail(message);
                            } else {

                                FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                String videoCode = String.valueOf(data.getVideoCode());

                                // Any value other than "add" takes the delete branch.
                                if(data.getAddOrDel().equals("add")){
                                    String updateWhere =
                                            "account = ? AND video_code = ?";//更新上傳狀態的條件
                                    String[] upArgs = {account,String.valueOf(videoCode)};
                                    // An add marks the matching local row as uploaded, so a later
                                    // getFavourite may replace it with the server copy.
                                    boolean result= favoriteDataDB.setIsUpload(data,updateWhere,upArgs);
                                    if(result){
                                        if(MyVariable.deBugMode) Log.d( "測試",
                                                "VideoCode"+data.getVideoCode()+ " 更新成功");
                                    }else{
                                        if(MyVariable.deBugMode) Log.d( "測試",
                                                "VideoCode"+data.getVideoCode()+ " 更新 失敗");
                                    }
                                }else{
                                    String uploadWhere =
                                            "account=? AND video_code=?";//刪除雲端收藏的條件
                                    String[] args2 = {account,videoCode};
                                    // A delete removes every local row for this account and video,
                                    // whether uploaded or not.
                                    boolean result=favoriteDataDB.deleteWhere(uploadWhere,args2);

                                    //刪除資料庫收藏
                                    if(result){
                                        if(MyVariable.deBugMode) Log.d( "測試",
                                                "VideoCode"+data.getVideoCode()+ " setFavourite favoriteDataDB 刪除成功");
                                    }else {
                                        if(MyVariable.deBugMode) Log.d( "測試",
                                                "VideoCode"+data.getVideoCode()+ " setFavourite favoriteDataDB 刪除失敗");
                                    }
                                }
                                favoriteDataDB.close();//關閉資料庫
                                // Success is reported whatever the local database update returned.
                                // That result only reaches the debug log.
                                listener.onRequestSuccess(true);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            response.close();
                        }
                    }//end run
                });//end handle
            }// end onResponse
        });// end request
    }
 }
