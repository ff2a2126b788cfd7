package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BaseUtils;
import util.TimeUtils;

/**
 * Static request helpers. Every method uses the shared client, handler and API_URL, so these must
 * be set before the first call. Results are parsed and written to the local database on the
 * handler's thread, and listeners are called there.
 */
public class ApiConnection {
    private static String API_URL;
    private static Handler handler;
    private static OkHttpClient client;

    /** 設定收藏影片 */
    public static void setAreaFavourite(Context mContext, FavouriteData data, final OnSetAreaFavouriteListener listener) {
        // Sends one add or delete of a favourite. Once the server accepts it, the local favourites
        // table is brought in line for the same account and video code.
        String requestUrl = API_URL + "/spoz/api/set_area_video_favourite";

        LoginDataDB loginDataDB = new LoginDataDB(mContext);
        // This request takes the account from the login record, while getAreaFavourite takes it
        // from the current member.
        final String account = loginDataDB.getData().getAccount_Encode();
        loginDataDB.close();

        if (MyVariable.deBugMode)
            Log.d("測試 getAreaFavourite", "account=" + account);

        if (MyVariable.deBugMode)
            Log.d("測試 getAreaFavourite", "加密後 account=" + account);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("account", account)
                .addFormDataPart("video_code", "" + data.getVideoCode())
                .addFormDataPart("add_time", data.getAddTime())
                .addFormDataPart("add_or_del", data.getAddOrDel())
                .build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on OkHttp's callback thread, because string() blocks and
                // can consume the body only once. Only the resulting text is posted to the
                // handler.
                ResponseBody responseBody = response.body();
                String result = null;
                if (responseBody != null)
                    result = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(result);
                final String finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Text that is not JSON, or that lacks code, throws JSONException.
                            // That is reported through onNetworkOrServerFailed, not onRequestFail.
                            JSONObject jsonObject = new JSONObject(finalResult);
                            int code = jsonObject.getInt("code");
                            // 10000 is the only success code. Any other code passes the server's
                            // message to onRequestFail.
                            if (code != 10000) {
                                String result = jsonObject.getString("message");
                                listener.onRequestFail(result);
                            } else {
                                FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                String where = null;
                                String[] values = null;
                                String videoCode = String.valueOf(data.getVideoCode());
                                // Any value other than "add" is treated as a delete, and the local
                                // row is removed instead of flagged.
                                if (data.getAddOrDel().equals("add")) {
                                    where = "account = ? AND video_code = ?";
                                    values = new String[]{account, String.valueOf(videoCode)};
                                    // On "add", the existing local row matched by account and
                                    // video code is only flagged as uploaded; no row is inserted.
                                    boolean isUpdateOK = favoriteDataDB.setIsUpload(data, where, values);
                                    if (isUpdateOK) {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + data.getVideoCode() + " 更新成功");
                                    } else {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + data.getVideoCode() + " 更新 失敗");
                                    }
                                } else {
                                    where = "account=? AND video_code=?";
                                    values = new String[]{account, videoCode};

                                    if (favoriteDataDB.deleteWhere(where, values)) {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + data.getVideoCode() + " setFavourite favoriteDataDB 刪除成功");
                                    } else {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + data.getVideoCode() + " setFavourite favoriteDataDB 刪除成功");
                                    }
                                }
                                favoriteDataDB.close();
                                listener.onRequestSuccess(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            // Closed on the handler's thread after the body has already been read,
                            // whichever branch ran.
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Callbacks run on the handler's thread. onRequestSuccess always receives true.
     */
    public interface OnSetAreaFavouriteListener {
        void onRequestSuccess(Boolean isUpload);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String errorMessage);
    }

    /** 取得收藏影片 */
    public static void getAreaFavourite(Context mContext, final OnGetAreaFavouriteListener listener) {
        // Fetches this account's favourites and rebuilds the uploaded local rows from them.
        // Calories for each row are computed from local video data and the current member's
        // weight.
        String requestUrl = API_URL + "/spoz/api/get_area_video_favourite";

        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        // The account comes from the current member here. setAreaFavourite takes it from the login
        // record.
        final String account = memberDataDB.getCurrentMember().getAccount_Encode();
        memberDataDB.close();

        if (MyVariable.deBugMode)
            Log.d("測試 getAreaFavourite", "account=" + account);

        if (MyVariable.deBugMode)
            Log.d("測試 getAreaFavourite", "加密後 account=" + account);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", account)
                .addFormDataPart("app_name", "spoz")
                .build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String result = null;
                if (responseBody != null)
                    result = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.json(result);
                final String finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResult);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String result = jsonObject.getString("message");
                                listener.onRequestFail(result);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");

                                if (MyVariable.deBugMode)
                                    Log.d("測試getFav10000", data.toString());

                                Gson gson = new Gson();
                                ArrayList<FavouriteData> favouriteDataList = gson.fromJson(
                                        data.toString(),
                                        new TypeToken<ArrayList<FavouriteData>>() {
                                        }.getType()
                                );
                                FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);

                                // Only a non-empty server list clears this account's local rows
                                // already marked uploaded (ins_upload 1). Rows still waiting to
                                // upload are kept. An empty list leaves every local row as it is.
                                if (favouriteDataList.size() > 0) {
                                    String where = "account=? AND ins_upload=?";
                                    String[] values = new String[]{account, "1"};
                                    boolean isDeleteAllOfUploaded = favoriteDataDB.deleteWhere(where, values);
                                    if (MyVariable.deBugMode)
                                        Log.d("測試getFav10000", isDeleteAllOfUploaded ? "刪除已上傳雲端的我的最愛成功！" : "刪除已上傳雲端的我的最愛失敗!");
                                }

                                for (int i = 0; i < favouriteDataList.size(); i++) {
                                    FavouriteData favouriteData = favouriteDataList.get(i);
                                    int videoCode = favouriteData.getVideoCode();

                                    VideoDataDB videoDataDB = new VideoDataDB(mContext);
                                    ArrayList<VideoData> videoDataArrayList = videoDataDB.getDatasWhere(
                                            "video_code=?", new String[]{String.valueOf(videoCode)});
                                    // Favourites whose video is not in the local video table are
                                    // dropped. The calorie figure needs that video's difficulty
                                    // and length.
                                    if (videoDataArrayList.size() == 0) {
                                        continue;
                                    }
                                    VideoData videoData = videoDataArrayList.get(0);

                                    MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                    MemberData member = memberDataDB.getCurrentMember();
                                    float memberWeight = member.getWeight();
                                    memberDataDB.close();

                                    // 由難度換算 MET，再依體重與影片時間（秒）估算卡路里
                                    float difficulty = videoData.getDifficulty() / 2;
                                    // This reduces to MET = (difficulty - 1) * 0.5 + 3. For a
                                    // halved difficulty of 3, MET is 4.0. A 60 kg member and a
                                    // 1800 s video then give 60 * 4.0 * 1800 / 3600 = 120
                                    // calories.
                                    double MET = (difficulty - 1.0F) * 0.25 / 0.5 + 3.0;
                                    float caloriesDouble = (float) (memberWeight * MET * videoData.getVideoTime() / 3600.0);

                                    // Adding the loop index keeps codes distinct among rows
                                    // written in this batch, even when the timestamp does not
                                    // change between iterations.
                                    favouriteData.setFavouriteCode(TimeUtils.getTimeStamp() + i);
                                    favouriteData.setAccount(account);
                                    favouriteData.setCalories(BaseUtils.getScaleToString(caloriesDouble, 2));
                                    favouriteData.setAddOrDel("add");
                                    // Marks the row as already on the server, so the next
                                    // non-empty fetch deletes and rewrites it instead of keeping
                                    // both copies.
                                    favouriteData.setInsUpload(1);

                                    favoriteDataDB.insertData(favouriteData);
                                }
                                favoriteDataDB.close();
                                listener.onRequestSuccess(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Callbacks run on the handler's thread. onRequestSuccess always receives true, including when
     * the server list was empty and nothing changed.
     */
    public interface OnGetAreaFavouriteListener {
        void onRequestSuccess(Boolean isUpload);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String errorMessage);
    }

    /** 上傳錯誤報告 */
    public static void updateCrashReport(final File file, final OnUpdateReport listener) {
        String url = "your server url";

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("crash_report", file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An IOException means the report never got a response, so error is true.
                        listener.onUpdateReport(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP response, whatever its status, counts as delivered and reports error
                // false. The body is not read.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateReport(false);
                    }
                });
            }
        });
    }


    /**
     * error is true only when the call failed before any response arrived.
     */
    public interface OnUpdateReport {
        void onUpdateReport(boolean error);
    }

    /** 獲取系統定義總/分的積分的說明資料 */
    public static void getIncomeTypeDetail(final Context mContext, final OnGetIncomeTypeDetailListener listener) {
        // Downloads the score type descriptions. They are stored only when the local table holds
        // no sports data yet.
        String url = API_URL + "/spoz/api/get_score_type";
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String result = null;
                if (responseBody != null)
                    result = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(result);
                final String finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResult);
                            int code = jsonObject.getInt("code");

                            if (code != 10000) {
                                String result = jsonObject.getString("message");
                                listener.onRequestFail(result);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                ArrayList<IncomeTypeDetailData> incomeTypeDetailDataList = gson.fromJson(
                                        data.toString(),
                                        new TypeToken<ArrayList<IncomeTypeDetailData>>() {
                                        }.getType()
                                );
                                IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(mContext);
                                // Once sports detail data exists locally, the fetched list is
                                // discarded and nothing is rewritten. Only an empty table receives
                                // the server data, and both cases report success.
                                if (incomeTypeDetailDataDB.getSports() != null) {
                                    incomeTypeDetailDataDB.close();
                                    listener.onRequestSuccess();
                                } else if (incomeTypeDetailDataDB.insertMultipleData(incomeTypeDetailDataList)) {
                                    incomeTypeDetailDataDB.close();
                                    if (MyVariable.deBugMode)
                                        Log.d("1210", "新增成功");
                                    listener.onRequestSuccess();
                                } else {
                                    incomeTypeDetailDataDB.close();
                                    if (MyVariable.deBugMode)
                                        Log.d("1210", "新增失敗");
                                    listener.onRequestFail("新增失敗");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * onRequestSuccess also fires when local data already existed and nothing was saved.
     */
    public interface OnGetIncomeTypeDetailListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String errorMessage);
    }

    /** 取得會員積分 */
    public static void getIncome(final Context mContext, final MemberData memberData, final OnGetIncomeListener listener) {
        // Fetches the member's scores by encoded account, replaces the stored income record, and
        // saves subtotal as the member's total income.
        String url = API_URL + "/spoz/api/get_action_score";
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", memberData.getAccount_Encode())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String result = null;
                if (responseBody != null)
                    result = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(result);
                final String finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResult);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210積分", "jsonObject=" + jsonObject.toString());

                            if (code != 10000) {
                                String result = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210積分", "新增失敗 message=" + result);
                                listener.onRequestFail(result);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");
                                // Only the first element of data is used. An empty array makes
                                // get(0) throw JSONException, which reaches
                                // onNetworkOrServerFailed.
                                JSONObject dataSubtotal = new JSONObject(data.get(0).toString());
                                MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                Gson gson = new Gson();
                                MemberIncome memberIncome = gson.fromJson(dataSubtotal.toString(), MemberIncome.class);

                                MemberIncomeDataDB memberIncomeDB = new MemberIncomeDataDB(mContext);
                                // The stored income table keeps a single record: every old row is
                                // removed before the new one goes in.
                                memberIncomeDB.deleteAll();
                                memberIncomeDB.insertData(memberIncome);

                                String incomeStr = dataSubtotal.getString("subtotal");
                                // A JSON null read with getString comes back as the text "null".
                                // It is replaced by "0" so the parse below gets a number.
                                if (incomeStr.contentEquals("null"))
                                    incomeStr = "0";
                                float income = Float.valueOf(incomeStr);

                                // This changes the caller's MemberData object itself, whether or
                                // not the database update below succeeds.
                                memberData.setTotalIncome(income);

                                if (memberDataDB.updateData(memberData)) {
                                    memberDataDB.close();
                                    memberIncomeDB.close();
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增成功");
                                    listener.onRequestSuccess();
                                } else {
                                    memberDataDB.close();
                                    memberIncomeDB.close();
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增失敗");
                                    listener.onRequestFail("新增失敗");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * onRequestFail carries either the server's message or 新增失敗 when the local member update
     * fails.
     */
    public interface OnGetIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String errorMessage);
    }

    /**
     * 獲取社區用總分<br>
     * 以會員編號作為 email 欄位送出查詢
     */
    public static void getAreaIncome(final Context mContext, final MemberData memberData, final OnGetAreaIncomeListener listener) {
        // Same endpoint and email field as getIncome, but the value sent is the encoded member
        // code, not the account.
        String url = API_URL + "/spoz/api/get_action_score";

        if (MyVariable.deBugMode)
            Log.d("USER_KIKI", memberData.getMemberCode_Encode());

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", memberData.getMemberCode_Encode())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener may be null. Every callback path checks first, so the
                        // database is still updated without one.
                        if (listener == null) {
                            return;
                        }
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String result = null;
                if (responseBody != null) {
                    result = responseBody.string();
                }
                if (MyVariable.deBugMode)
                    Logger.d(result);
                final String finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResult);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210積分", "jsonObject=" + jsonObject.toString());

                            if (code != 10000) {
                                String result = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210積分", "新增失敗 message=" + result);
                                if (listener == null) {
                                    return;
                                }
                                listener.onRequestFail(result);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");
                                JSONObject dataSubtotal = new JSONObject(data.get(0).toString());
                                MemberDataDB memberDataDB = new MemberDataDB(mContext);

                                if (MyVariable.deBugMode)
                                    Log.d("1210積分", "data=" + dataSubtotal.toString());
                                if (MyVariable.deBugMode)
                                    Log.d("1210積分", "subtotal=" + dataSubtotal.getString("subtotal"));

                                // Under Global.IsCommunity30 the stored income record is left
                                // untouched, and only the member's total income is updated.
                                if (!Global.IsCommunity30) {
                                    Gson gson = new Gson();
                                    MemberIncome memberIncome = gson.fromJson(dataSubtotal.toString(), MemberIncome.class);


                                    MemberIncomeDataDB memberIncomeDB = new MemberIncomeDataDB(mContext);
                                    memberIncomeDB.deleteAll();
                                    memberIncomeDB.insertData(memberIncome);
                                    memberIncomeDB.close();
                                }

                                String incomeStr = dataSubtotal.getString("subtotal");
                                if (incomeStr.equals("null"))
                                    incomeStr = "0";
                                float income = Float.valueOf(incomeStr);

                                memberData.setTotalIncome(income);

                                if (memberDataDB.updateData(memberData)) {
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增成功");
                                    memberDataDB.close();
                                    if (listener == null) {
                                        return;
                                    }
                                    listener.onRequestSuccess();
                                } else {
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增失敗");
                                    memberDataDB.close();
                                    if (listener == null) {
                                        return;
                                    }
                                    listener.onRequestFail("新增失敗");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener == null) {
                                return;
                            }
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * The listener passed in may be null, in which case no callback is made.
     */
    public interface OnGetAreaIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String errorMessage);
    }
}
