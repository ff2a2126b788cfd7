package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiConnection {


    /**
     * Used for the group, team and connection-test requests. It must be assigned before any call,
     * as must handler, API_URL and pinUrl.
     */
    private static OkHttpClient client;

    /**
     * Used only for the training-record uploads.
     */
    private static OkHttpClient client2;

    /**
     * Used only for the video list request.
     */
    private static OkHttpClient client_video;

    /**
     * Listener callbacks are posted here so they run on its thread rather than on OkHttp's.
     */
    private static Handler handler;
    private static String API_URL;


    //API test_connection回呼
    public interface OnTestConnectionListener{
        //網路異常
        void onNetworkOrServerFailed(String errorMessage);
        //請求失敗
        void onRequestFail(String errorMessage);
        //請求成功
        void onRequestSuccess(String responseTime);
    }

    //API 3.14 上傳紀錄回呼
    public interface OnSpozTrainingRecordsListener{
        //網路異常
        void onNetworkOrServerFailed(String errorMessage);
        //請求失敗
        void onRequestFail(String errorMessage);
        //請求成功
        void onRequestSuccess(ArrayList<RankingDate> rankingDateArrayList, ArrayList<HistoryData> failedHistoryDataArrayList);
    }

    //API Group回呼
    public interface OnGroupListener{
        //網路異常
        void onNetworkOrServerFailed(String errorMessage);
        //請求失敗
        void onRequestFail(String errorMessage);
        //不需要更新
        void onRequestSuccess();
        //需要更新
        void onNeedUpdate(ArrayList<GroupListData> groupListData);

    }

    // API GroupTeam回呼
    public interface OnFirstGroupTeamListener{
        //網路異常
        void onNetworkOrServerFailed(String errorMessage);
        //請求失敗
        void onRequestFail(String errorMessage);
        //請求成功
        void onRequestSuccess(ArrayList<GroupTeamData> groupTeamData);
    }
    // API Group回呼
    public interface OnFirstGroupListener{
        //網路異常
        void onNetworkOrServerFailed(String errorMessage);
        //請求失敗
        void onRequestFail(String errorMessage);
        //請求成功
        void onRequestSuccess(ArrayList<GroupListData> groupListData);
    }

    /**
     * videoData is null when the server answers 1007.
     */
    public interface OnFirstDownloadVideoListener{
        //網路異常
        void onNetworkOrServerFailed(String errorMessage);
        //請求失敗
        void onRequestFail(String errorMessage);
        //請求成功
        void onRequestSuccess(ArrayList<VideoData> videoData);
    }


    /**
     * Fetches the full song topic list. Only code 10000 counts as success.
     */
    public static void getFirstGroupList(OnFirstGroupListener listener) {

        // Same endpoint as getGroupList, but without set_timestamps, so the server is asked for
        // the whole list.
        String url = API_URL + "/spoz/api/get_song_topic";
        if(MyVariable.deBugMode)Log.d("測試OnFirst","20250102 API3.5");

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Connection","keep-alive")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getMessage can be null for an IOException, so listeners may receive null
                        // here.
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Retrieve data from response
                final String finalBody;
                ResponseBody body = response.body();
                if (body != null) {
                    // The body is read here on OkHttp's worker thread. Only parsing and the
                    // listener call move onto handler.
                    finalBody = body.string();
                } else {
                    finalBody = null;
                }

                if (MyVariable.deBugMode) {
                    Logger.d(finalBody);
                }

                // Every listener call from here on runs on handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);

                            int code = jsonObject.getInt("code");

                            switch (code) {
                                case 10000:
                                    //取得API的data的array
                                    JSONArray dataJsonArray = jsonObject.getJSONArray("data");

                                    //將data轉換為list
                                    Gson gson = new Gson();
                                    // Gson mapping errors are unchecked and are not JSONException,
                                    // so they escape the catch below. No listener method is then
                                    // called, though finally still closes the response.
                                    ArrayList<GroupListData> groupListDataArrayList = gson.fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<GroupListData>>() {}.getType());
                                    if(MyVariable.deBugMode) Log.d("API3.5 測試OnFirst", jsonObject.getJSONArray("data").toString());

                                    listener.onRequestSuccess(groupListDataArrayList);
                                    break;
                                // This call has no 1007 case, so that code lands here and is
                                // reported as a request failure.
                                default:
                                    // Reading message throws when the field is absent, which ends
                                    // in onNetworkOrServerFailed instead of onRequestFail.
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
                            }
                        } catch (JSONException e) {
                            // A malformed body, or a missing code, data or message field, is
                            // reported as a network or server failure, not as a request failure.
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());

                        } finally {
                            // Closing happens inside the posted runnable, so the response stays
                            // open until handler has run it.
                            response.close();
                        }
                    }
                });

            }
        });
    }

    //***************************************************
    //API 3.5 取得分組歌曲清單
    public static void getGroupList(String timestamps, OnGroupListener listener) {

        String url = API_URL + "/spoz/api/get_song_topic";

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("set_timestamps", timestamps)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Connection","keep-alive")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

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
                // Retrieve data from response
                final String finalBody;

                ResponseBody body = response.body();

                if (body != null) {
                    finalBody = body.string();
                } else {
                    finalBody = null;
                }

                if (MyVariable.deBugMode) {
                    Logger.d(finalBody);
                }


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);

                            int code = jsonObject.getInt("code");

                            switch (code) {
                                case 10000:

                                    //取得API的data的array
                                    JSONArray dataJsonArray = jsonObject.getJSONArray("data");

                                    //將data轉換為list
                                    Gson gson = new Gson();
                                    ArrayList<GroupListData> groupListDataArrayList = gson.fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<GroupListData>>() {
                                    }.getType());
                                    if(MyVariable.deBugMode)Log.d("測試second", jsonObject.getJSONArray("data").toString());

                                    listener.onNeedUpdate(groupListDataArrayList);
                                    break;
                                case 1007:
                                    // Code 1007 means nothing changed since the sent timestamps,
                                    // so no list is delivered.
                                    listener.onRequestSuccess();
                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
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

    //***************************************************
    //API 3.6 歌曲關係表
    public static void getFirstGroupTeam(OnFirstGroupTeamListener listener) {

        // Only code 10000 counts as success; 1007 falls to the default branch as a failure.
        String url = API_URL + "/spoz/api/get_song_team";
        if(MyVariable.deBugMode)Log.d("API3.6","API 3.6");

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Connection","keep-alive")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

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
                // Retrieve data from response
                final String finalBody;

                ResponseBody body = response.body();
                if (body != null) {
                    finalBody = body.string();
                } else {
                    finalBody = null;
                }

                if (MyVariable.deBugMode) {
                    Logger.d(finalBody);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);

                            int code = jsonObject.getInt("code");

                            switch (code) {
                                case 10000:

                                    //取得API的data的array
                                    JSONArray dataJsonArray = jsonObject.getJSONArray("data");

                                    //將data轉換為list
                                    Gson gson = new Gson();
                                    ArrayList<GroupTeamData> groupTeamDataArrayList = gson.fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<GroupTeamData>>() {
                                    }.getType());
                                    if(MyVariable.deBugMode)Log.d("API3.6", jsonObject.getJSONArray("data").toString());

                                    listener.onRequestSuccess(groupTeamDataArrayList);
                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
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
     * Target of the plain GET in testConnection. It must be set before that method runs unless
     * IsTOP or IsOTT is true.
     */
    private static String pinUrl;
    public static void testConnection(OnTestConnectionListener listener) {

        // In these modes no request is made. Success with a fixed "100" is reported at once on the
        // caller's thread, not through handler.
        if(Global.IsTOP || Global.IsOTT){
            listener.onRequestSuccess(String.valueOf(100));
            return;
        }

        //傳送端
        Request request = new Request.Builder()
                .url(pinUrl)
                .build();

        final long startTime = System.currentTimeMillis();

        if(MyVariable.deBugMode)Log.d("testConnection", "Start Time = " + startTime);
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty string is passed instead of the exception text.
                        listener.onRequestFail("");
                    }
                });
            }

            // Any HTTP status counts as a reply here, so a 500 still reports success. Only a
            // transport failure reaches onRequestFail.
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // Elapsed wall-clock milliseconds from enqueue until the response headers
                    // arrive; the body is never read. E.g. start 1000 and end 1250 give "250".
                    final long endTime = System.currentTimeMillis();
                    if(MyVariable.deBugMode)Log.d("testConnection", "response Time = " + endTime);
                    //計算反應時間
                    final long timeInvert = endTime - startTime;
                    if(MyVariable.deBugMode)Log.d("testConnection", "timeInvert = " + timeInvert);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestSuccess(String.valueOf(timeInvert));
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }


    //***************************************************
    //API 3.7 取得改變的影片
    public static void getDownloadVideo(String videoType, String timestamp, OnFirstDownloadVideoListener listener) {

        // Delivers only the videos with a group entry of this videoType marked "add". The
        // unfiltered reply may seed MyVariable.allVideoDataList.
        String url = API_URL + "/spoz/api/get_download_video";
        if (MyVariable.deBugMode) Log.d("測試0901 video3.7api", "API3.7 getDownloadVideo url=" + url);
        if (MyVariable.deBugMode)
            Log.d("測試getDownloadVideo", "API3.7 videoType=" + videoType);
        if (MyVariable.deBugMode)
            Log.d("測試getDownloadVideo", "API3.7 timestamp=" + timestamp);


        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("video_type", videoType)
                .addFormDataPart("set_timestamps", timestamp)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Connection","keep-alive")
                .build();

        client_video.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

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
                // Retrieve data from response
                final String finalBody;

                ResponseBody body = response.body();
                if (body != null) {
                    finalBody = body.string();
                } else {
                    finalBody = null;
                }


                if (MyVariable.deBugMode) {
                    Logger.d(finalBody);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            if (MyVariable.deBugMode)
                                Log.d("測試0306", "API3.7 getDownloadVideo jsonObject=" + jsonObject.toString());
                            int code = jsonObject.getInt("code");

                            switch (code) {
                                case 10000:
                                    //取得API的data的array
                                    JSONArray dataJsonArray = jsonObject.getJSONArray("data");

                                    //將data轉換為list
                                    Gson gson = new Gson();
                                    ArrayList<VideoData> returnData = gson.fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<VideoData>>() {
                                    }.getType());
                                    if (MyVariable.deBugMode)
                                        Log.d("測試getDownloadVideo", returnData.toString());


                                    // Only the first successful download fills the shared list,
                                    // and with every returned video, before filtering by type.
                                    // Later calls leave it as it is.
                                    if (MyVariable.allVideoDataList == null) {
                                        MyVariable.allVideoDataList = returnData;
                                    }

                                    //篩選出此訓練模式的影片清單
                                    ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
                                    for (VideoData v : returnData) {
                                        //顯示是否為停用
                                        if (MyVariable.deBugMode)
                                            Log.d("測試yyy", v.getVideoCode() + " name=" + v.getVideoNameList().get(0).getName() + " :" + v.getIsDisabled());

                                        if (MyVariable.deBugMode)
                                            Log.d("測試yyy", v.getVideoCode() + " getVideoPath=" + v.getVideoPath() );


                                        //取得授課模式
                                        ArrayList<GroupVideoData> groupVideoList = v.getGroupVideoList();
                                        //判斷該影片是否屬於此課程
                                        for (GroupVideoData gr : groupVideoList) {
                                            String thisVideoType = gr.getVideoType();
                                            String is_del = gr.getIsDel();
                                            if (MyVariable.deBugMode)
                                                Log.d("getIsDel", "video type = " + thisVideoType + ":" + is_del);

                                            //屬於此課程且無反灰
                                            if (thisVideoType.equals(videoType) && is_del.equals("add")) {
                                                // A video is added once per matching group entry, so
                                                // two matching entries for the same type add it
                                                // twice.
                                                videoDataArrayList.add(v);
                                            }
                                        }
                                    }

                                    if (MyVariable.deBugMode) Log.d("測試getDownloadVideo", jsonObject.getJSONArray("data").toString());
                                    listener.onRequestSuccess(videoDataArrayList);
                                    break;
                                case 1007:
                                    if (MyVariable.deBugMode)Log.d("測試0306", "no data");
                                    // Code 1007 reports success with null rather than an empty
                                    // list, so listeners must handle null.
                                    listener.onRequestSuccess(null);
                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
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


    //***************************************************
    //API 3.14-1 上傳紀錄
    public static void setSpozOneTrainingRecords(Context context, HistoryData myHistorys,
                                                 OnSpozTrainingRecordsListener listener) {

        // Single-record upload to the same endpoint as the batch form.
        String url = API_URL + "/spoz/api/set_spoz_training_records";

        JSONArray ja = new JSONArray();

        JSONObject obj = myHistorys.getHistoryJson(context);
        // A null JSON is skipped, yet the request is still sent, carrying an empty array.
        if (obj != null) {
            ja.put(obj);
        }

        if(MyVariable.deBugMode)Log.d("SHOW_3.14",ja.toString());

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("post_data", ja.toString())
                .build();


        // Unlike the other requests, no keep-alive header and no app_name part are added.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client2.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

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
                // Retrieve data from response
                final String finalBody;
                ResponseBody body = response.body();
                if (body != null) {
                    finalBody = body.string();
                } else {
                    finalBody = null;
                }

                if (MyVariable.deBugMode) {
                    Logger.json(finalBody);
                }

                if(MyVariable.deBugMode)Log.d("SHOW_3.14", "3.14 上傳：" + finalBody);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);

                            if(MyVariable.deBugMode)Log.d("3.14 測試jsonObject", jsonObject.toString());
                            int code = jsonObject.getInt("code");

                            switch (code) {
                                case 10000:
                                    //取得API的data的array
                                    JSONArray dataJsonArray = jsonObject.getJSONArray("data");

                                    ArrayList<RankingDate> ranking = new ArrayList<>();
                                    // Success always reports an empty ranking list and null for
                                    // the history list, whatever data holds. data must still be an
                                    // array, or the reply counts as a server failure.
                                    listener.onRequestSuccess(ranking, null);

                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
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
    //***************************************************
    //API 3.14 上傳紀錄
    public static void setSpozTrainingRecords(Context context, ArrayList<HistoryData> myHistorys,
                                              OnSpozTrainingRecordsListener listener) {

        // Batch upload. Histories whose JSON is null are dropped before sending.
        String url = API_URL + "/spoz/api/set_spoz_training_records";
        if (MyVariable.deBugMode) Log.d("SHOW_3.14", "20240818 3.14 setSpozTrainingRecords");



        JSONArray ja = new JSONArray();
        for (HistoryData history : myHistorys) {
            JSONObject obj = history.getHistoryJson(context);
            if (obj != null) {
                ja.put(obj);
                if (MyVariable.deBugMode)
                    Log.d("SHOW_3.14", "20240818 3.14 obj=" + obj);
            }
        }

        // When every history yields null JSON, nothing is sent. The failure is then reported
        // synchronously on the caller's thread, not through handler.
        if (ja.length() == 0) {
            if (MyVariable.deBugMode)
                Log.d("SHOW_3.14", "20240818 3.14 array.length()==0");
            listener.onRequestFail("array length is 0");
            return;
        }

        if (MyVariable.deBugMode)
            Log.d("SHOW_3.14", "20240818 3.14 array=" + ja.toString());

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("post_data", ja.toString())
                .build();


        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client2.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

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
                // Retrieve data from response
                final String finalBody;
                ResponseBody body = response.body();
                if (body != null) {
                    finalBody = body.string();
                } else {
                    finalBody = null;
                }

                if (MyVariable.deBugMode) {
                    Logger.json(finalBody);
                }

                if (MyVariable.deBugMode)
                    Log.d("SHOW_3.14", "20240818 3.14 上傳：finalBody=" + finalBody);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);

                            if (MyVariable.deBugMode)
                                Log.d("3.14 測試jsonObject", "20240818 3.14 上傳 jsonObject=" + jsonObject.toString());
                            int code = jsonObject.getInt("code");

                            switch (code) {
                                case 10000:
                                    //取得API的data的array
                                    JSONArray dataJsonArray = jsonObject.getJSONArray("data");

                                    //將data轉換為list，"[[]]" 時為空清單
                                    ArrayList<RankingDate> ranking = new ArrayList<>();
                                    // Exact text match. JSONArray.toString writes no spaces, so a
                                    // reply of [[]] (one empty inner array) yields an empty
                                    // ranking list instead of being handed to Gson.
                                    if (!dataJsonArray.toString().contentEquals("[[]]")) {

                                        Gson gson = new Gson();
                                        ranking = gson.fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<RankingDate>>() {
                                        }.getType());
                                    }
                                    // The second argument is the whole input list, including
                                    // histories whose getHistoryJson returned null and were never
                                    // sent.
                                    listener.onRequestSuccess(ranking, myHistorys);

                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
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
