package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 連結 API
public class ApiConnection {

    // API URL
    private static String API_URL;

    //============================================================================================
    // HTTP Connection

    private static OkHttpClient client;
    /**
     * Listener callbacks from every request here are posted to this handler, so they run on its
     * thread rather than on OkHttp's worker thread. Both client and handler must be set before any
     * request method is called.
     */
    private static Handler handler;


    //============================================================================================
    // 設定訓練完成後的影片資訊
    public interface OnSetAreaWorkoutRecordListener {
        /**
         * Called only after the server answered with code 10000 and the record was saved locally
         * as uploaded.
         */
        void onRequestSuccess(String video_code, String rank, String in_ranking);

        /**
         * Called when the server answered but its code was not 10000, with the server's own
         * message.
         */
        void onRequestFail(String message);

        /**
         * Called on transport failure and also when the reply cannot be parsed as the expected
         * JSON, so callers cannot tell these two apart.
         */
        void onNetworkOrServerFailed(String message);
    }

    /**
     * Uploads one finished workout. The "email" field carries the member's encoded member code,
     * not the account. The local record is written only after the server accepts it, so a failed
     * upload leaves nothing in the local table.
     */
    public static void setAreaWorkoutRecord(final Context mContext, final HistoryData historyData,
                                            final OnSetAreaWorkoutRecordListener listener) {

        String url = API_URL + "/spoz/api/set_workouts_records";

        // Parameter Encode
        String memberCode_Encode = new MemberDataDB(mContext)
                .getMember(historyData.getMemberId())
                .getMemberCode_Encode();


        if(MyVariable.deBugMode)Log.d("測試 setWorkoutRecord", "0408 memberCode=" + memberCode_Encode);
        if(MyVariable.deBugMode)Log.d("測試 setWorkoutRecord", "0408 training_code=" + historyData.getTrainingCode());

        if (MyVariable.deBugMode)
            Log.d("測試 setWorkoutRecord", "memberCodeBase64=" + memberCode_Encode);
        if (MyVariable.deBugMode)
            Log.d("測試 setWorkoutRecord", "0408 add_time="
                    + HistoryData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
        if(MyVariable.deBugMode)Log.d("測試 setWorkoutRecord", "0408 is_individual=" + historyData.getIsIndividual());

        if (MyVariable.deBugMode) Log.w("setWorkoutRecord-2", ((XyzData) historyData.getAvgGsensor().get(0)).toString());

        // Each sensor field is sent only when its list holds exactly one XyzData; an empty or
        // longer list sends an empty string. add_time is the moment the request is built, not a
        // time stored in historyData.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", memberCode_Encode)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("training_code", historyData.getTrainingCode() + "")
                .addFormDataPart("video_code", historyData.getVideoCode() + "")
                .addFormDataPart("difficulty", String.valueOf(historyData.getRating()))
                .addFormDataPart("duration", historyData.getDuration() + "")
                .addFormDataPart("correct", historyData.getCorrect() + "")
                .addFormDataPart("calories", historyData.getCalories() + "")
                .addFormDataPart("score", historyData.getScore() + "")
                .addFormDataPart("result_score", historyData.getResultScore() + "")
                .addFormDataPart("start_time", historyData.getStartTime() + "")
                .addFormDataPart("end_time", historyData.getEndTime() + "")
                .addFormDataPart("add_time", HistoryData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()))
                .addFormDataPart("is_individual", historyData.getIsIndividual() + "")
                .addFormDataPart("max_gyroscope", historyData.getMaxGyroscope().size()==1 ?
                        ((XyzData) historyData.getMaxGyroscope().get(0)).toString() : "")
                .addFormDataPart("max_gsensor", historyData.getMaxGsensor().size()==1 ?
                        ((XyzData) historyData.getMaxGsensor().get(0)).toString() : "")
                .addFormDataPart("avg_gyroscope", historyData.getAvgGyroscope().size()==1 ?
                        ((XyzData) historyData.getAvgGyroscope().get(0)).toString() : "")
                .addFormDataPart("avg_gsensor", historyData.getAvgGsensor().size()==1 ?
                        ((XyzData) historyData.getAvgGsensor().get(0)).toString() : "")
                .addFormDataPart("body_parts", historyData.getBody_parts() + "")
                .build();

        if (MyVariable.deBugMode) Log.d("測試", "0408 janet historyData=" + historyData.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue returns at once; the outcome arrives on an OkHttp worker thread and is re-posted
        // to the handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // The exception is captured as final so its message can be handed to the listener
                // on the handler thread.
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
                // The body is read to a string here, on the worker thread, because string() does
                // network I/O. A missing body becomes null.
                final String body = responseBody != null ? responseBody.string() : null;

                if (MyVariable.deBugMode) Logger.json(body);

                // Parsing, the database write and the listener call all run on the handler thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);

                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode)
                                Log.d("測試jsonObject",jsonObject.toString());

                            // Any code other than 10000 goes to onRequestFail with the server's
                            // message. A missing "message" key throws and ends in
                            // onNetworkOrServerFailed instead.
                            if (code != 10000) {
                                String errMessage = jsonObject.getString("message");
                                listener.onRequestFail(errMessage);
                            } else {
                                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                                // The flag is set before the insert so the stored row is already
                                // marked as uploaded.
                                historyData.setUpload(true);//設定為已上傳
                                // The global flag picks which local table receives the record.
                                // setWorkoutRecord below always uses insertData.
                                if(Global.IsCommunity30){
                                    historyDataDB.insertDataThirty(historyData);
                                }else{
                                    historyDataDB.insertData(historyData);
                                }


                                // Only the first element of "data" is read. An empty array or a
                                // missing key throws JSONException, and the caller gets
                                // onNetworkOrServerFailed even though the record was already saved
                                // locally.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONObject object = jsonArray.getJSONObject(0);
                                String video_code = object.getString("video_code");
                                String rank = object.getString("rank");
                                String in_rank = object.getString("in_ranking");

                                listener.onRequestSuccess(video_code, rank, in_rank);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors are reported through the same callback as network
                            // failures.
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            // The body was already consumed on the worker thread; closing here
                            // releases the response in every branch.
                            response.close();
                        }
                    }
                });
            }
        });
    }


    // 設定訓練完成後的影片資訊
    public interface OnSetWorkoutRecordListener {
        void onRequestSuccess(String video_code, String rank, String in_ranking);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    /**
     * Same upload as setAreaWorkoutRecord, except that the "email" field carries the encoded
     * account and the record always goes to the table written by insertData.
     */
    public static void setWorkoutRecord(final Context mContext, final HistoryData historyData,
                                        final OnSetWorkoutRecordListener listener) {

        String url = API_URL + "/spoz/api/set_workouts_records";
        // Taken before the member lookup, so the logged time includes that lookup, the network
        // round trip and the wait for the handler.
        final long startTime = System.currentTimeMillis();

        // Parameter Encode
        String email = new MemberDataDB(mContext)
                .getMember(historyData.getMemberId())
                .getAccount_Encode();

        if (MyVariable.deBugMode) Log.d("測試 setWorkoutRecord", "email=" + email);
        if (MyVariable.deBugMode) Log.d("測試 setWorkoutRecord", "emailBase64=" + email);
        if (MyVariable.deBugMode) Log.w("setWorkoutRecord-1", ((XyzData) historyData.getAvgGsensor().get(0)).toString());

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("training_code", historyData.getTrainingCode() + "")
                .addFormDataPart("video_code", historyData.getVideoCode() + "")
                .addFormDataPart("difficulty", String.valueOf(historyData.getRating()))
                .addFormDataPart("duration", historyData.getDuration() + "")
                .addFormDataPart("correct", historyData.getCorrect() + "")
                .addFormDataPart("calories", historyData.getCalories() + "")
                .addFormDataPart("score", historyData.getScore() + "")
                .addFormDataPart("result_score", historyData.getResultScore() + "")
                .addFormDataPart("start_time", historyData.getStartTime() + "")
                .addFormDataPart("end_time", historyData.getEndTime() + "")
                .addFormDataPart("add_time", HistoryData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()))
                .addFormDataPart("is_individual", historyData.getIsIndividual() + "")
                .addFormDataPart("max_gyroscope", historyData.getMaxGyroscope().size()==1 ?
                        ((XyzData) historyData.getMaxGyroscope().get(0)).toString() : "")
                .addFormDataPart("max_gsensor", historyData.getMaxGsensor().size()==1 ?
                        ((XyzData) historyData.getMaxGsensor().get(0)).toString() : "")
                .addFormDataPart("avg_gyroscope", historyData.getAvgGyroscope().size()==1 ?
                        ((XyzData) historyData.getAvgGyroscope().get(0)).toString() : "")
                .addFormDataPart("avg_gsensor", historyData.getAvgGsensor().size()==1 ?
                        ((XyzData) historyData.getAvgGsensor().get(0)).toString() : "")
                .addFormDataPart("body_parts", historyData.getBody_parts() + "")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue returns at once; the outcome is re-posted to the handler thread.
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
                // Read on the worker thread because string() does I/O; a missing body becomes
                // null.
                final String body = responseBody != null ? responseBody.string() : null;

                if (MyVariable.deBugMode) Logger.json(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long endTime = System.currentTimeMillis();
                        long executionTime = (endTime - startTime);
                        // This timing log is written whether or not debug mode is on.
                        Log.d("API_UPLOAD","上傳訓練："+executionTime+"毫秒");

                        try {
                            JSONObject jsonObject = new JSONObject(body);

                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode)
                                Log.d("測試jsonObject",jsonObject.toString());

                            // A code other than 10000 goes to onRequestFail with the server's
                            // message.
                            if (code != 10000) {
                                String errMessage = jsonObject.getString("message");
                                listener.onRequestFail(errMessage);
                            } else {
                                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                                // Marked as uploaded before the insert so the stored row carries
                                // the flag.
                                historyData.setUpload(true);//設定為已上傳
                                historyDataDB.insertData(historyData);

                                // Only the first element of "data" is used. An empty array throws
                                // and is reported through onNetworkOrServerFailed after the local
                                // insert has already happened.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONObject object = jsonArray.getJSONObject(0);
                                String video_code = object.getString("video_code");
                                String rank = object.getString("rank");
                                String in_rank = object.getString("in_ranking");

                                listener.onRequestSuccess(video_code, rank, in_rank);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            // Runs in every branch; the body was already consumed.
                            response.close();
                        }
                    }
                });
            }
        });
    }


    // 取得之前的訓練紀錄介面
    public interface OnGetAreaWorkoutRecordListener {
        void onRequestSuccess(ArrayList<HistoryData> history, String email);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    /**
     * Downloads all workout records for one member. When memberCode is null, the current member's
     * encoded member code is used. The code actually sent is passed back to the listener.
     */
    public static void getAreaWorkoutRecord(Context mContext, String memberCode,
                                            final OnGetAreaWorkoutRecordListener listener) {

        String url = API_URL + "/spoz/api/get_workouts_records";

        // Parameter Encode
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        // The fallback needs a current member in MemberDataDB; the database is closed right after
        // the lookup.
        if(memberCode == null) {
            memberCode = memberDataDB.getCurrentMember().getMemberCode_Encode();
        }
        memberDataDB.close();
        final String finalMemberCode = memberCode;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat
                ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        if (MyVariable.deBugMode) Log.d("測試 in getWorkoutRecord", "url=" + url);
        if (MyVariable.deBugMode) Log.d("測試 in getWorkoutRecord", "memberCode=" + finalMemberCode);
        if (MyVariable.deBugMode) Log.d("測試 in getWorkoutRecord", "app_name=spoz");
        if (MyVariable.deBugMode)
            Log.d("測試 in getWorkoutRecord", "memberCodeBase64=" + finalMemberCode);
        if (MyVariable.deBugMode)
            Log.d("測試 in getWorkoutRecord", "DATE_TIME_FORMAT=" + simpleDateFormat.format(Calendar
                    .getInstance().getTime()));

        // last_time is always empty.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", finalMemberCode)
                .addFormDataPart("last_time", "")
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
                final String body = responseBody != null ? responseBody.string() : null;

                if (MyVariable.deBugMode) Logger.json(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");

                            // A code other than 10000 goes to onRequestFail with the server's
                            // message.
                            if (code != 10000) {
                                String errMessage = jsonObject.getString("message");
                                listener.onRequestFail(errMessage);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (MyVariable.deBugMode) Log.d("測試下載鍛鍊紀錄", data.toString());
                                // Gson maps each element of "data" to one HistoryData.
                                ArrayList<HistoryData> resultList = new Gson()
                                        .fromJson(data.toString(),
                                                new TypeToken<ArrayList<HistoryData>>() {
                                                }.getType());
                                // When the server returns an empty list, no listener method is
                                // called at all.
                                if(resultList.size()>0) {
                                    // Newest training code first
                                    Collections.sort(resultList, new Comparator<HistoryData>() {
                                        @Override
                                        public int compare(HistoryData lhs, HistoryData rhs) {
                                            if (lhs.getTrainingCode() < rhs.getTrainingCode()) {
                                                return 1;
                                            } else if (lhs.getTrainingCode() > rhs.getTrainingCode()) {
                                                return -1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                    // The list is sorted by training code, highest first. For
                                    // codes 7, 12 and 3 the order becomes 12, 7, 3, and equal
                                    // codes compare as 0.
                                    listener.onRequestSuccess(resultList, finalMemberCode);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            // Closing in finally releases the response whether parsing succeeded
                            // or threw.
                            response.close();
                        }
                    }
                });
            }
        });
    }


    // 取得之前的訓練紀錄介面
    public interface OnGetWorkoutRecordListener {
        void onRequestSuccess(ArrayList<HistoryData> history, String email);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    /**
     * Downloads all workout records for the current member. Unlike getAreaWorkoutRecord, the
     * listener is called even when the list is empty.
     */
    public static void getWorkoutRecord(Context mContext, final OnGetWorkoutRecordListener listener) {

        String url = API_URL + "/spoz/api/get_workouts_records";

        // Parameter Encode
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        String email;
        // In community mode the server is keyed by the encoded member code; otherwise it is keyed
        // by the encoded account. The chosen value is sent as "email" and passed back to the
        // listener.
        if (Global.IsCommunity) {
            email = memberDataDB.getCurrentMember().getMemberCode_Encode();
        } else {
            email = memberDataDB.getCurrentMember().getAccount_Encode();
        }
        memberDataDB.close();
        final String finalEmail = email;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat
                ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        if (MyVariable.deBugMode) Log.d("測試 in getWorkoutRecord", "url=" + url);
        if (MyVariable.deBugMode) Log.d("測試 in getWorkoutRecord", "email=" + finalEmail);
        if (MyVariable.deBugMode) Log.d("測試 in getWorkoutRecord", "app_name=spoz");
        if (MyVariable.deBugMode)
            Log.d("測試 in getWorkoutRecord", "emailBase64=" + finalEmail);
        if (MyVariable.deBugMode)
            Log.d("測試 in getWorkoutRecord", "DATE_TIME_FORMAT=" + simpleDateFormat.format(Calendar
                    .getInstance().getTime()));

        // last_time is always empty.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", finalEmail)
                .addFormDataPart("last_time", "")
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
                final String body = responseBody != null ? responseBody.string() : null;

                if (MyVariable.deBugMode) Logger.json(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");

                            // A code other than 10000 goes to onRequestFail with the server's
                            // message.
                            if (code != 10000) {
                                String errMessage = jsonObject.getString("message");
                                listener.onRequestFail(errMessage);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (MyVariable.deBugMode) Log.d("測試個人版下載鍛鍊紀錄", data.toString());
                                ArrayList<HistoryData> resultList = new Gson()
                                        .fromJson(data.toString(),
                                                new TypeToken<ArrayList<HistoryData>>() {
                                                }.getType());
                                // Sorts by training code, highest first.
                                Collections.sort(resultList, new Comparator<HistoryData>() {
                                    @Override
                                    public int compare(HistoryData lhs, HistoryData rhs) {
                                        if (lhs.getTrainingCode() < rhs.getTrainingCode()) {
                                            return 1;
                                        } else if (lhs.getTrainingCode() >= rhs.getTrainingCode()) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                // Parse errors below are reported through onNetworkOrServerFailed,
                                // the same callback as network failures.
                                listener.onRequestSuccess(resultList, finalEmail);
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


}
