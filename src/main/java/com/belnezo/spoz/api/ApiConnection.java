package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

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
import android.net.Uri;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.ChatListData;
import com.belnezo.spoz.data.ChatNicknameData;
import com.belnezo.spoz.data.ChatSendData;
import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.data.DetectionStatusData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.SPOZCloudDetectRecordData;
import com.belnezo.spoz.data.SPOZDetectRecordData;
import com.belnezo.spoz.data.SpozBeroreBillingData;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.ThirtyCommunityDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.TopicNameDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import okhttp3.MediaType;
import util.BaseUtils;
import util.TimeUtils;

public class ApiConnection {

    private static String API_URL;
    private static String pinUrl;
    private static String TOP_API_URL;
    private static Handler handler;
    private static OkHttpClient client;
    private static OkHttpClient client2;
    private static OkHttpClient client_video;
    private static OkHttpClient client_10s;//10s逾時
    /**
     * 註冊Listener
     */
    public interface OnGetMemberListener {
        void onRequestSuccess(MemberData data);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String errorMsg);
    }

    /**
     * 註冊Listener
     */
    public interface OnGetAreaMemberListener {
        void onRequestSuccess(ArrayList<MemberData> list, JSONArray data);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String errorMsg);
    }

    public interface OnGetTOPMemberListener {
        void onRequestSuccess();

        void onRequestSuccessNewMember(String member_id);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String errorMsg);
    }

    /**
     * 註冊Listener
     */
    public interface OnAddMemberInfoListener {
        void onRequestSuccess(String account, String memberCode, String editType);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String errorMsg);
    }

    /**
     * 註冊Listener
     */
    public interface OnReplyTimestampsListener {
        void onRequestSuccess(String timeStamps, String isBuy, ArrayList<MemberData> list);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String errorMsg);
    }

    /**
     * 註冊Listener
     */
    public interface OnReplyTimeListener {
        void onRequestSuccess(String timeStamps, String isBuy);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String errorMsg);
    }

    /**
     * Must run before any request or cancelRequests, since the static URLs, handler and clients
     * are null until then. new Handler() binds to the calling thread's Looper, and every listener
     * callback runs on that thread. Later calls reload the URLs but keep the existing handler and
     * clients.
     */
    public static void init(Context mContext) {
        pinUrl = mContext.getString(R.string.webPinUrl);
        API_URL = mContext.getString(R.string.api_url);

        if (handler == null) handler = new Handler();
        // The four clients differ only in timeouts: 30 s here, 300 s for client2, 30 s for
        // client_video and 10 s for client_10s.
        if (client == null) client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        if (client2 == null) client2 = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .build();
        if (client_video == null) client_video = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        if (client_10s == null) client_10s = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        TOP_API_URL = mContext.getString(R.string.top_server);
    }

    /**
     * Cancelling makes OkHttp report each pending call through onFailure. Listeners of cancelled
     * requests therefore still receive onNetworkOrServerFailed.
     */
    public static void cancelRequests() {
        client2.dispatcher().cancelAll();
        client.dispatcher().cancelAll();
        client_10s.dispatcher().cancelAll();
        client_video.dispatcher().cancelAll();
    }

    /* api/login Get Member Data */
    public static void getMember(Context mContext, LoginData data, OnGetMemberListener listener) {
        String URL_API = API_URL + "/spoz/api/login";
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", data.getAccount_Encode())
                .build();
        Request request = new Request.Builder()
                .url(URL_API)
                .post(formBody)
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
                // The body is read here on OkHttp's background thread because string() blocks on
                // I/O. Only the resulting text is posted to the handler thread.
                ResponseBody body = response.body();
                String str = null;
                if (body != null) {
                    str = body.string();
                }
                if (MyVariable.deBugMode) Logger.d(str);
                final String finalBody = str;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            // 10000 is the only success code. Any other code is reported to
                            // onRequestFail with the server's "message".
                            if (jsonObject.getInt("code") != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                // Only the first element of "data" is used. An empty array throws
                                // JSONException and ends in onNetworkOrServerFailed.
                                JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                                if (MyVariable.deBugMode) Log.d("測試getMember", data.toString());
                                MemberData memberData = new MemberData();
                                memberData.setAccount(data.getString("email"));
                                // The member code is filled from the email, the same value as the
                                // account.
                                memberData.setMemberCode(data.getString("email"));
                                memberData.setMemberId(data.getString("member_id"));
                                memberData.setName(data.getString("name"));
                                memberData.setBirthday(data.getString("birthday"));
                                // sex is read as an int. addMemberInfo sends it back as 1 or 0
                                // from getGender().
                                memberData.setGender(data.getInt("sex"));
                                memberData.setPassword(data.getString("password"));
                                memberData.setHeight(data.getInt("height"));
                                memberData.setWeight(data.getInt("weight"));
                                // The logged-in member is given area member id "0".
                                memberData.setArea_Member_Id("0");
                                memberData.setCurrent(true);

                                // The member is inserted before setDefultCurrent runs, and the
                                // database is closed before the listener is told of success.
                                MemberDataDB db = new MemberDataDB(mContext);
                                db.insertData(memberData);
                                db.setDefultCurrent();
                                db.close();
                                listener.onRequestSuccess(memberData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            // The response is closed on the handler thread after parsing, whether
                            // parsing succeeded or threw.
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /* api/add_user Set TOP Member */
    public static void setAddUser(Context mContext, String account, String custTel, OnGetTOPMemberListener listener) {
        String URL_API = API_URL + "/spoz/api/add_user";
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", ApiEncrypt.encryptData(account))
                .addFormDataPart("name", ApiEncrypt.encryptData(custTel))
                .addFormDataPart("skip", "1")
                .build();
        Request request = new Request.Builder()
                .url(URL_API)
                .post(formBody)
                .build();

        // This request uses the 10-second client, so it gives up sooner than the 30-second calls.
        client_10s.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String str = null;
                if (body != null) {
                    str = body.string();
                }
                if (MyVariable.deBugMode) Logger.d(str);
                final String finalBody = str;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String password = "6korZ4bp6WKNRTomJEkMur==";
                        JSONObject jsonObject = null;
                        JSONObject data = null;
                        // The response is closed in this finally before the code is checked. That
                        // works because jsonObject already holds the parsed body. The return in
                        // the catch is what guarantees code is assigned below.
                        int code;
                        try {
                            jsonObject = new JSONObject(finalBody);
                            code = jsonObject.getInt("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                            return;
                        } finally {
                            response.close();
                        }
                        if (code != 10000) {
                            // Unlike the other requests, a code other than 10000 with no "message"
                            // key still reports onRequestFail, passing the JSON error text, rather
                            // than onNetworkOrServerFailed.
                            try {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onRequestFail(e.getMessage());
                            }
                        } else {
                            boolean isSuccess = true;
                            // A success code with a missing or empty "data" array goes to
                            // onRequestFail here. A missing field inside the member object goes to
                            // onNetworkOrServerFailed through the catch below.
                            try {
                                data = jsonObject.getJSONArray("data").getJSONObject(0);
                            } catch (Exception e) {
                                listener.onRequestFail(e.getMessage());
                                return;
                            }
                            try {
                                if (data == null) data = jsonObject.getJSONObject("data");
                                String email = data.getString("email");
                                String member_id = data.getString("member_id");
                                String name = data.getString("name");
                                String password_tmp = data.getString("password");
                                // a password other than the default one marks a new member
                                if (password_tmp.contentEquals(password)) {
                                    isSuccess = true;
                                    password = password_tmp;
                                } else isSuccess = false;

                                // The phone number is stored as given, while the request sent it
                                // through ApiEncrypt.
                                String phon = custTel;

                                //成功寫入LoginData和MemberData
                                LoginDataDB loginDataDB = new LoginDataDB(mContext);
                                // An existing login row is kept as is. LoginData is written only
                                // when none exists. The member row below is inserted either way.
                                if (!loginDataDB.isLogin()) {
                                    LoginData loginData = new LoginData(email, password,
                                            phon, member_id, "");
                                    loginDataDB.insertData(loginData);

                                }
                                loginDataDB.close();

                                MemberData memberData = new MemberData();
                                memberData.setAccount(email);
                                memberData.setMemberCode(email);
                                memberData.setMemberId(member_id);
                                memberData.setName(name);
                                memberData.setBirthday(data.getString("birthday"));
                                memberData.setGender(data.getInt("sex"));
                                memberData.setPassword(password);
                                memberData.setHeight(data.getInt("height"));
                                memberData.setWeight(data.getInt("weight"));
                                memberData.setCurrent(true);

                                MemberDataDB db = new MemberDataDB(mContext);
                                db.insertData(memberData);
                                db.setDefultCurrent();
                                db.close();

                                // A false isSuccess means the server's password differed from the
                                // constant. Only then does the caller get the member id through
                                // onRequestSuccessNewMember.
                                if (!isSuccess) listener.onRequestSuccessNewMember(member_id);
                                else listener.onRequestSuccess();


                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onNetworkOrServerFailed(e.getMessage());
                            }

                        }
                    }
                });
            }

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
        });
    }

    /* api/area_login Get Area Member Data */
    public static void getAreaMember(Context mContext, LoginData data, OnGetAreaMemberListener listener) {
        String URL_API = API_URL + "/spoz/api/area_login";
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", data.getAccount_Encode())
                .addFormDataPart("app_name", "spoz")
                .build();
        Request request = new Request.Builder()
                .url(URL_API)
                .post(formBody)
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
                ResponseBody body = response.body();
                String str = null;
                if (body != null) {
                    str = body.string();
                }
                if (MyVariable.deBugMode) Logger.d(str);
                final String finalBody = str;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            if (jsonObject.getInt("code") != 10000) {
                                String message = jsonObject.getString("message");
                                // Even on a failure code, "data" must be an array. Otherwise the
                                // JSONException below reports onNetworkOrServerFailed instead of
                                // the server message.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (MyVariable.deBugMode) Log.w("LuLu", "20241216 default: " + jsonArray.toString());
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (MyVariable.deBugMode) Log.w("LuLu", "20241216 getAreaMember: " + jsonArray.toString());
                                if (MyVariable.deBugMode) Log.d("測試getAreaMember", jsonArray.toString());
                                // Gson fills MemberData by field name. JSON keys that match no
                                // field are ignored, and absent fields keep their defaults. The
                                // raw array is also passed on for callers that need other keys.
                                ArrayList<MemberData> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<MemberData>>() {
                                }.getType());
                                //加入區域成員
                                listener.onRequestSuccess(list, jsonArray);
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

    /* api/edit_member Add Member API */
    public static void addMemberInfo(Context mContext, MemberData memberData, OnAddMemberInfoListener listener) {
        String URL_API = API_URL + "/spoz/api/edit_member";
        if (MyVariable.deBugMode) {
            Log.d("20211025", "測試body account：" + memberData.getAccount_Encode());
            Log.d("20211025", "測試body account key：" + memberData.getAccount_Encode());
            Log.d("20211025", "測試body member_code：" + memberData.getMemberCode_Decode());
            Log.d("20211025", "測試body member_name：" + memberData.getName_Ecode());
            Log.d("20211025", "測試body name：" + memberData.getName_Decode());
            Log.d("20211025", "測試body sex：" + String.valueOf(memberData.getGender() ? 1 : 0));
            Log.d("20211025", "測試body birthday：" + memberData.getBirthday());
            Log.d("20211025", "測試body height：" + memberData.getHeight());
            Log.d("20211025", "測試body weight：" + memberData.getWeight());
        }

        //<增、改、刪>
        String[] ins_upd_del = new String[3];
        // isAdd wins over isUpload, which wins over isDelete. If none is set, all three elements
        // stay null.
        if (memberData.isAdd()) {
            ins_upd_del = new String[]{"false", "true", "true"};
            if (MyVariable.deBugMode) Log.d("20211025", "測試新增");
        } else if (memberData.isUpload()) {
            ins_upd_del = new String[]{"true", "false", "true"};
            if (MyVariable.deBugMode) Log.d("20211025", "測試上傳");
        } else if (memberData.isDelete()) {
            ins_upd_del = new String[]{"true", "true", "false"};
            if (MyVariable.deBugMode) Log.d("20211025", "測試刪除");
        }

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", memberData.getAccount_Encode())
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("member_code", memberData.getMemberCode_Decode())
                .addFormDataPart("member_name", memberData.getName_Ecode())
                .addFormDataPart("sex", String.valueOf(memberData.getGender() ? 1 : 0))
                .addFormDataPart("birthday", memberData.getBirthday())
                .addFormDataPart("height", String.valueOf(memberData.getHeight()))
                .addFormDataPart("weight", String.valueOf(memberData.getWeight()))
                .addFormDataPart("ins_upload", ins_upd_del[0])
                .addFormDataPart("upd_upload", ins_upd_del[1])
                .addFormDataPart("del_upload", ins_upd_del[2])
                .build();
        Request request = new Request.Builder()
                .url(URL_API)
                .post(formBody)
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
                ResponseBody body = response.body();
                String str = null;
                if (body != null) {
                    str = body.string();
                }
                if (MyVariable.deBugMode) Logger.d(str);
                final String finalBody = str;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            Log.d("測試jsonObject", jsonObject.toString());
                            // "data" is parsed before the code is checked. A failure response
                            // without a non-empty "data" array therefore ends in
                            // onNetworkOrServerFailed, not onRequestFail.
                            JSONObject jo_data = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                            if (jsonObject.getInt("code") != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                listener.onRequestSuccess(jo_data.getString("account"), jo_data.getString("member_code"), jo_data.getString("edit_type"));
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

    /* api/reply_timestamps Get Member Detail Data */
    public static void getReplyTimestamps(String account, String set_timestamps, OnReplyTimestampsListener listener) {
        // account is sent exactly as given, with no encoding here, so callers must pass the form
        // the server expects.
        String URL_API = API_URL + "/spoz/api/reply_timestamps";
        if (MyVariable.deBugMode) Log.w("API2.4", "account:" + account + "  timestamps:" + set_timestamps);
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", account)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("set_timestamps", set_timestamps)
                .build();
        Request request = new Request.Builder()
                .url(URL_API)
                .post(formBody)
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
                ResponseBody body = response.body();
                String str = null;
                if (body != null) {
                    str = body.string();
                }
                if (MyVariable.deBugMode) Logger.d(str);
                final String finalBody = str;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            if (jsonObject.getInt("code") != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONObject jo_data = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                                if (MyVariable.deBugMode) Log.d("測試同步社區", jo_data.toString());
                                // Only the exact string "0" takes this branch. The list passed to
                                // the listener is then null, so listeners must handle a null list.
                                if (jo_data.getString("get_timestamps").contentEquals("0")) {
                                    listener.onRequestSuccess(jo_data.getString("get_timestamps"), jo_data.getString("is_buy"), null);
                                } else {
                                    // Any other timestamp requires a "member_data" array. Without
                                    // it, the JSONException reports onNetworkOrServerFailed.
                                    JSONArray jsonArray = jo_data.getJSONArray("member_data");
                                    if (MyVariable.deBugMode) Log.d("測試getAreaMember", jsonArray.toString());
                                    ArrayList<MemberData> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<MemberData>>() {
                                    }.getType());
                                    listener.onRequestSuccess(jo_data.getString("get_timestamps"), jo_data.getString("is_buy"), list);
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
     * This always sends set_timestamps "0" and reports only get_timestamps and is_buy, ignoring
     * any member list.
     */
    public static void getReplyTime(LoginData loginData, OnReplyTimeListener listener) {
        String URL_API = API_URL + "/spoz/api/reply_timestamps";
        String account = loginData.getAccount_Encode();
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", loginData.getAccount_Encode())
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("set_timestamps", "0")
                .build();
        Request request = new Request.Builder()
                .url(URL_API)
                .post(formBody)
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
                ResponseBody body = response.body();
                String str = null;
                if (body != null) {
                    str = body.string();
                }
                if (MyVariable.deBugMode) Logger.d(str);
                final String finalBody = str;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            if (jsonObject.getInt("code") != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONObject jo_data = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                                if (MyVariable.deBugMode) Log.d("測試同步社區", jo_data.toString());

                                listener.onRequestSuccess(jo_data.getString("get_timestamps"), jo_data.getString("is_buy"));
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

    /**
     * onRequestFail covers a response whose code is not 10000. onNetworkOrServerFailed covers an
     * IOException or a body that cannot be parsed as the expected JSON.
     */
    public interface OnSetGroupBindListener {
        void onRequestSuccess( long group_id);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    /**
     * Uploads one group and its device slots, with is_upload always "1". On success the listener
     * receives the group id read from groupNameData before the request was sent.
     */
    public static void setGroupBind(BLEGroupNameData groupNameData, ArrayList<BLEGroupItemData> groupItemArrayList, int group_state, final OnSetGroupBindListener listener) {
        String url = API_URL + "/spoz/api/set_group_bind";
        Request request;
        final long group_id = groupNameData.getGroup_id();
        JSONArray array = new JSONArray();
        // An item whose JSON cannot be built is left out of "data" without failing the whole
        // request.
        for (BLEGroupItemData itemData : groupItemArrayList) {
            JSONObject object = new JSONObject();
            try {
                // The index is sent as a string in this payload.
                object.put("index", String.valueOf(itemData.getIndex()));
                object.put("member_code", itemData.memberCode);
                object.put("bind_ble", itemData.bind_ble);
                array.put(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String DATA = array.toString();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", groupNameData.getAccount_Encode())
                .addFormDataPart("group_id", String.valueOf(groupNameData.getGroup_id()))
                .addFormDataPart("group_name", groupNameData.getGroup_name())
                .addFormDataPart("group_state", String.valueOf(group_state))
                .addFormDataPart("number_people", String.valueOf(groupNameData.getNumber_people()))
                .addFormDataPart("is_upload", "1")
                .addFormDataPart("data", DATA)
                .build();

        request = new Request.Builder().url(url).post(requestBody).build();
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
            public void onResponse(Call call, final Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    // The body has to be read here on OkHttp's callback thread. The string is then
                    // handed to the handler, and the Response stays open until the posted
                    // runnable's finally block closes it.
                    body = responseBody.string();
                }

                if(MyVariable.deBugMode)
                    Logger.json(body);

                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            // Only code 10000 counts as success; every other code goes to
                            // onRequestFail. This endpoint passes an empty message.
                            if (code != 10000) {
                                listener.onRequestFail("");
                            } else {
                                listener.onRequestSuccess(group_id);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            // Closed only after parsing in the posted runnable, which matches the
                            // body having already been read as a string.
                            response.close();
                        }
                    }
                });
            }

        });
    }

    public interface OnGetGroupBindListener {
        void onRequestSuccess(ArrayList<BLEGroupNameData> selectGPGroupList,ArrayList<BLEGroupItemData> selectGPGroupItemsList);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    /**
     * Fetches every group bound to the account and returns the groups and their items as two flat
     * lists. Items are linked to their group only through group_id.
     */
    public static void getGroupBind(final String account_Encode, final OnGetGroupBindListener listener) {

        String url = API_URL + "/spoz/api/get_group_bind";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", account_Encode)
                .build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }

                if(MyVariable.deBugMode)
                    Logger.json(body);
                final String finalBody = body;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode)
                                Log.d("SHOW", "3.20:" + jsonObject.toString());
                            if (code != 10000) {
                                listener.onRequestFail("");
                            } else {
                                JSONArray jsonarray = jsonObject.getJSONArray("data");
                                ArrayList<BLEGroupNameData> selectGPGroupList = new ArrayList<>();
                                ArrayList<BLEGroupItemData> selectGPGroupItemsList = new ArrayList<>();
                                // The server can answer success with an empty array or with "[[]]"
                                // (one empty array) when the account has no groups. In that case a
                                // single default group is built locally from the devices already
                                // paired for this account instead of returning nothing.
                                if(jsonarray.length()<=0 || jsonarray.toString().contentEquals("[[]]")){

                                    BLECommunityDeviceDB myDBHelper = new BLECommunityDeviceDB(MyVariable.NowActivity);
                                    ArrayList<BLECommunityDeviceData> pairBLEList = myDBHelper.getAllData(account_Encode);
                                    myDBHelper.close();
                                    // Epoch seconds are used as the default group's id and written
                                    // into every item, so the items and the group share the same
                                    // id. For example, 1700000000123 ms becomes 1700000000.
                                    long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                                    for(BLECommunityDeviceData data : pairBLEList){
                                        BLEGroupItemData groupItemData = new BLEGroupItemData();
                                        groupItemData.setMemberCode(""); //會員代碼空白
                                        groupItemData.setBind_ble(data.getBind_ble());
                                        groupItemData.setIndex(data.getIndex());
                                        groupItemData.setGroup_id(time);
                                        groupItemData.setAccount(account_Encode);
                                        selectGPGroupItemsList.add(groupItemData);
                                    }
                                    BLEGroupNameData selectGPGroupData = new BLEGroupNameData();
                                    selectGPGroupData.setGroup_name("預設");
                                    selectGPGroupData.setNumber_people(0);
                                    selectGPGroupData.setAccount(account_Encode);
                                    selectGPGroupData.setGroup_id(time);
                                    selectGPGroupData.setIs_upload(1);
                                    // The local default group is marked current, while groups read
                                    // from the server below are all marked not current.
                                    selectGPGroupData.setIS_CURRENT(1);

                                    selectGPGroupList.add(selectGPGroupData);
                                    listener.onRequestSuccess(selectGPGroupList,selectGPGroupItemsList);
                                    return;
                                }
                                // Each group's "device" array becomes its items. The member code
                                // is passed through setDecryptMemberCode as received.
                                for(int i = 0; i < jsonarray.length();i++) {
                                    JSONObject selectGPGroupObject = jsonarray.getJSONObject(i);
                                    long group_id = (long)selectGPGroupObject.getLong("group_id");
                                    String group_name =  selectGPGroupObject.getString("group_name");
                                    JSONArray jsonArray = selectGPGroupObject.getJSONArray("device");
                                    int number_people=0;
                                    for(int z = 0; z < jsonArray.length();z++) {
                                        BLEGroupItemData groupItemData = new BLEGroupItemData();
                                        JSONObject jsonObject_z = jsonArray.getJSONObject(z);
                                        groupItemData.setDecryptMemberCode(jsonObject_z.getString("member_code"));
                                        groupItemData.setBind_ble(jsonObject_z.getString("bind_ble"));
                                        groupItemData.setIndex(jsonObject_z.getInt("index"));
                                        groupItemData.setGroup_id(group_id);
                                        groupItemData.setAccount(account_Encode);
                                        // The head count covers only items with a bound user, not
                                        // every device in the group. A group with 5 devices and 2
                                        // bound members gets number_people 2.
                                        if(groupItemData.haveUserBind()) number_people++;
                                        selectGPGroupItemsList.add(groupItemData);
                                    }
                                    BLEGroupNameData selectGPGroupData = new BLEGroupNameData();
                                    selectGPGroupData.setGroup_name(group_name);
                                    selectGPGroupData.setNumber_people(number_people);
                                    selectGPGroupData.setAccount(account_Encode);
                                    selectGPGroupData.setGroup_id(group_id);
                                    selectGPGroupData.setIs_upload(1); //一定上傳
                                    // Groups read from the server are always flagged as uploaded
                                    // and not current.
                                    selectGPGroupData.setIS_CURRENT(0); //預設為0

                                    selectGPGroupList.add(selectGPGroupData);
                                }
                                listener.onRequestSuccess(selectGPGroupList,selectGPGroupItemsList);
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

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onNetworkOrServerFailed(e.getMessage());
            }
        });
    }


    public interface OnGetBindAndUnbindListener {
        void onRequestSuccess();

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    /**
     * Pulls the account's device bindings and writes them into the local device and group-item
     * tables. The set_timestamps value decides between a full replace and an update, as explained
     * below.
     */
    public static void getBindAndUnbind(final Context mContext ,LoginData loginData, long set_timestamps, final OnGetBindAndUnbindListener listener) {
        if(MyVariable.deBugMode)
            Log.d("SHOW_", loginData.getAccount_Encode());
        String url = API_URL + "/spoz/api/get_bind_and_unbind";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", loginData.getAccount_Encode())
                .addFormDataPart("set_timestamps", String.valueOf(set_timestamps))

                .build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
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

                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }

                if(MyVariable.deBugMode)
                    Logger.json(body);
                final String finalBody = body;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            Log.d("測試jsonObject", "BindAndUnbind:" + jsonObject.toString());
                            if (code != 10000) {
                                // On a non-success code the server is expected to include
                                // "message". If it is absent, getString throws and the caller gets
                                // onNetworkOrServerFailed instead of onRequestFail.
                                String msg = jsonObject.getString("message");
                                listener.onRequestFail(msg);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // An empty array or "[[]]" means the account has no wearing
                                // records. This reports success without touching the local tables.
                                if(jsonArray.length() <= 0 ){
                                    listener.onRequestSuccess();
                                    return;
                                }
                                if(jsonArray.toString().contentEquals("[[]]")){ //帳號沒有配戴紀錄
                                    listener.onRequestSuccess();
                                    return;
                                }
                                String account_Encode = loginData.getAccount_Encode();
                                BLEGroupItemDB myDBHelper1 = new BLEGroupItemDB(mContext);
                                BLECommunityDeviceDB myDBHelper = new BLECommunityDeviceDB(mContext);
                                Gson gson = new Gson();
                                // Gson maps each element of "data" onto BLECommunityDeviceData by
                                // field name, so those fields must match the server's JSON keys or
                                // they stay at their defaults.
                                ArrayList<BLECommunityDeviceData> pairBLEData = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BLECommunityDeviceData>>() {
                                }.getType());

                                // A set_timestamps of 0 means a full rebind: the account's stored
                                // devices and all its group items are wiped first, so the insert
                                // below rebuilds them from the server list alone. Any other value
                                // keeps the existing rows and only moves group items to their
                                // device's current index.
                                if(set_timestamps == 0L) { //重新綁定
                                    myDBHelper.deleteAccountDevice(account_Encode);
                                    myDBHelper1.setDeleteAccountAllItem(account_Encode);
                                }else{
                                    for (BLECommunityDeviceData data : pairBLEData) { //更新所屬群
                                        myDBHelper1.updateBLEData(data.getBind_ble(), data.getIndex(), account_Encode);
                                    }
                                }
                                // The insert runs in both branches, so the device table always
                                // ends up holding the server's list for this account.
                                myDBHelper.insertMultipleData(pairBLEData, account_Encode);

                                myDBHelper.close();
                                myDBHelper1.close();
                                listener.onRequestSuccess();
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

    public interface OnSetBindAndUnbindListener {
        void onRequestSuccess();

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    /**
     * Sends every locally stored BLE pair for the account as one JSON array string in "data". The
     * server's code decides success, as in the other calls.
     */
    public static void setBindAndUnbind(Context mContext, String account, final OnSetBindAndUnbindListener listener) {
        final ThirtyCommunityDB myDBHelper = new ThirtyCommunityDB(mContext);
        String pairLEDataArray = myDBHelper.getAllBlePairJsonArray(myDBHelper.getAllBlePair(account));
        if(MyVariable.deBugMode)
           Log.d("SHOW_", pairLEDataArray);

        String url = API_URL + "/spoz/api/set_bind_and_unbind";

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", account)
                .addFormDataPart("data", pairLEDataArray)
                .build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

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

                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }

                if(MyVariable.deBugMode)
                    Logger.json(body);
                final String finalBody = body;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode)
                               Log.d("SHOW_", jsonObject.toString());
                            if (code != 10000) {
                                String msg = jsonObject.getString("message");
                                listener.onRequestFail(msg);
                            } else {
                                listener.onRequestSuccess();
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

    public interface OnGetTopicAreaListener {
        void onRequestSuccess(ArrayList<TopicAreaDate> topicAreaArrayList);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    /**
     * Fetches topic areas and stores each area and its topic names locally before passing the
     * parsed list to the listener.
     */
    public static void getTopicAreaListener(final Context mContext, long set_timestamps, final OnGetTopicAreaListener listener) {
        String url = API_URL + "/spoz/api/get_topic_area";
        Request request;

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("set_timestamps", String.valueOf(set_timestamps))
                .build();

        request = new Request.Builder().url(url).post(requestBody).addHeader("Connection", "keep-alive").build();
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
            public void onResponse(Call call, final Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }

                if(MyVariable.deBugMode)
                    Logger.json(body);
                final String finalBody = body;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode)
                                Log.d("SHOW_", jsonObject.toString());
                            // Code 1007 means no data and is reported as success with a null list.
                            // Listeners must handle null here, unlike the 10000 path, which passes
                            // the parsed list.
                            if (code == 1007) { //無資料
                                if (listener != null) {
                                    listener.onRequestSuccess(null);
                                }
                                return;

                            } else if (code != 10000) {
                                String msg = jsonObject.getString("message");
                                listener.onRequestFail(msg);

                            } else {
                                // Each TopicAreaDate is filled by Gson field name from the "data"
                                // array.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();

                                String TopicAreaDateJsonArray = jsonArray.toString();
                                ArrayList<TopicAreaDate> topicAreaArrayList_gson = gson.fromJson(TopicAreaDateJsonArray, new TypeToken<ArrayList<TopicAreaDate>>() {
                                }.getType());

                                TopicAreaDB topicAreaDB = new TopicAreaDB(mContext);
                                TopicNameDB topicNameDB = new TopicNameDB(mContext);
                                for(TopicAreaDate date : topicAreaArrayList_gson){
                                    topicAreaDB.insertData(date);
                                    // Topic names and introductions are parallel lists read by the
                                    // same index. Each area needs at least as many introductions
                                    // as names, or get(n) throws.
                                    for(int n =0; n < date.getTopic_name().size();n++){//insert TopicName
                                        topicNameDB.insertData(date.getTopic_code(),date.getTopic_name().get(n),date.getTopic_introduction().get(n));
                                    }
                                }
                                topicAreaDB.close();
                                topicNameDB.close();

                                if (listener != null) {
                                    listener.onRequestSuccess(topicAreaArrayList_gson);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onNetworkOrServerFailed(e.getMessage());
                            }
                        } finally {
                            response.close();
                        }
                    }

                });
            }

        });
    }


    public interface OnSpozRawDataListListener {
        void onRequestSuccess();

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    /**
     * Uploads the metadata for a list of training raw-data records. The files themselves are only
     * referenced by URL, not sent in this request.
     */
    public static void setSpozRawDataList(final Context mContext,final ArrayList<ThirtyAI_RawData> sendDataList, final OnSpozRawDataListListener listener) {
        String url = API_URL + "/spoz/api/set_spoz_rawdata_list";
        if(MyVariable.deBugMode)
            Log.d("ApiConnection", "20240817 setSpozRawDataList");

        /******************* 歷史資料 上傳後台的資料 *****************************/
        JSONArray array = new JSONArray();
        for (ThirtyAI_RawData data : sendDataList) {
            JSONObject SendData_JSONObject = new JSONObject();
            try {
                String decodeEmail = "";
                // In community mode the member code is sent as "email" and the owning account as
                // "account". Otherwise the account itself goes in "email" and "account" is sent
                // empty.
                if (Global.IsCommunity){
                    decodeEmail = data.getMemberCode();
                    SendData_JSONObject.put("email", decodeEmail);
                    SendData_JSONObject.put("account", data.getAccount());
                }else {
                    decodeEmail = data.getAccount();
                    SendData_JSONObject.put("email", decodeEmail);
                    SendData_JSONObject.put("account", "");
                }
                SendData_JSONObject.put("training_code", data.getTrainingCode());
                SendData_JSONObject.put("video_code", data.getVideoCode());
                SendData_JSONObject.put("body_parts", data.getBody_parts());
                String rawDataUrl = "http://" + mContext.getString(R.string.api_hostname)+"/public_html/trainingRawData/"+data.getFile_name();
                SendData_JSONObject.put("rawdata_url", rawDataUrl);
                if(MyVariable.deBugMode)
                   Log.d("ApiConnection", "20240817 rawdata_url="+rawDataUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is added even if a put above threw, so the server can receive an entry
            // missing the later fields.
            array.put(SendData_JSONObject);
        }
        /**************** 歷史資料 上傳後台的資料 結束 *************************/

        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("post_data", array.toString()).build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        // This upload goes through client2 rather than client.
        client2.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//發生錯誤
                e.printStackTrace();
                if(MyVariable.deBugMode)
                    Log.d("ApiConnection", "20240817 setSpozRawDataList onFailure");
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
                String body = null;
                if (responseBody != null) body = responseBody.string();
                 if(MyVariable.deBugMode)
                   Log.d("ApiConnection", "20240817 setSpozRawDataList body="+body);
                if (MyVariable.deBugMode)
                    Logger.json(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode) Log.d("測試jsonObject", jsonObject.toString());
                            if(MyVariable.deBugMode)
                               Log.d("ApiConnection", "20240817 s測試jsonObject="+jsonObject.toString());
                            if (code != 10000) {
                                String msg = jsonObject.getString("message");
                                listener.onRequestFail(msg);

                            } else {
                                // Local rows are updated only after the server confirms with code
                                // 10000. A failed or rejected upload leaves sendDataList unchanged
                                // in the database.
                                ThirtyAI_RawDataDB db = new ThirtyAI_RawDataDB(mContext);
                                db.setUpdateList(sendDataList);
                                db.close();
                                listener.onRequestSuccess();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            listener.onNetworkOrServerFailed(e1.getMessage());

                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }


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
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        String memberCode_Encode = memberDataDB
                .getMember(historyData.getMemberId())
                .getMemberCode_Encode();
        memberDataDB.close();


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
                                historyDataDB.close();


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
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        String email = memberDataDB
                .getMember(historyData.getMemberId())
                .getAccount_Encode();
        memberDataDB.close();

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
                                historyDataDB.close();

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
                                        } else if (lhs.getTrainingCode() > rhs.getTrainingCode()) {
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
                                    videoDataDB.close();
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
                response.close();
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
                                // Only the total income changes: the row is written as it is stored
                                // now, since memberData may predate an upload that has come back.
                                MemberData stored = memberDataDB.getMember(memberData.getMemberCode_Encode());
                                if (stored != null)
                                    stored.setTotalIncome(income);

                                if (memberDataDB.updateData(stored != null ? stored : memberData)) {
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

    public interface OnSetIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String Message);

        void onNetworkOrServerFailed(String message);
    }

    /**
     * 由應用程式新增各會員自已的收益
     *
     * @param context    現在的狀態
     * @param income     所得到的分數
     */
    public static void setIncome(Context context, String incomeType, String income, String rank, String days, String dayTime, final OnSetIncomeListener listener) {
        String url = API_URL + "/spoz/api/set_action_score";
        String app_name = "spoz";
        MemberDataDB memberDataDB = new MemberDataDB(context);
        final MemberData member = memberDataDB.getCurrentMember();
        memberDataDB.close();
        String email = member.getAccount_Encode();
        String member_code = "";
        String add_time = Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", app_name)
                .addFormDataPart("email", email)
                .addFormDataPart("member_code", member_code)
                .addFormDataPart("income_type", incomeType)
                .addFormDataPart("income", income)
                .addFormDataPart("rank", rank)
                .addFormDataPart("days", days)
                .addFormDataPart("day_time", dayTime)
                .addFormDataPart("add_time", add_time)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Callback callback = new Callback() {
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
                String body = null;
                if (responseBody != null)
                    body = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210設定積分", "jsonObject=" + jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            } else {
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "成功");
                                listener.onRequestSuccess();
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
        };
        client.newCall(request).enqueue(callback);
    }

    public interface OnSetAreaIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String Message);

        void onNetworkOrServerFailed(String message);
    }

    /**
     * 由應用程式新增各會員自已的收益
     *
     * @param context    現在的狀態
     * @param income     所得到的分數
     */
    public static void setAreaIncome(Context context, String incomeType, String income, String rank, String days, String dayTime, final OnSetAreaIncomeListener listener) {
        String url = API_URL + "/spoz/api/set_action_score";
        String app_name = "spoz";
        MemberDataDB memberDataDB = new MemberDataDB(context);
        final MemberData member = memberDataDB.getCurrentMember();
        String email = member.getAccount_Encode();
        String member_code = member.getMemberCode_Encode();
        memberDataDB.close();
        String add_time = Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", app_name)
                .addFormDataPart("email", email)
                .addFormDataPart("member_code", member_code)
                .addFormDataPart("income_type", incomeType)
                .addFormDataPart("income", income)
                .addFormDataPart("rank", rank)
                .addFormDataPart("days", days)
                .addFormDataPart("day_time", dayTime)
                .addFormDataPart("add_time", add_time)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Callback callback = new Callback() {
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
                String body = null;
                if (responseBody != null)
                    body = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210設定積分", "jsonObject=" + jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            } else {
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "成功");
                                listener.onRequestSuccess();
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
        };
        client.newCall(request).enqueue(callback);
    }

    /**
     * 上傳指定會員的收益
     *
     * @param context    現在的狀態
     * @param income     所得到的分數
     */
    public static void uploadThirtyAreaIncome(Context context, String incomeType, String income, String rank, MemberData member, String days, String dayTime, final OnSetAreaIncomeListener listener) {
        String url = API_URL + "/spoz/api/set_action_score";
        String app_name = "spoz";
        String email = member.getAccount_Encode();
        String member_code_parameter = member.getMemberCode_Encode();
        String add_time = Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", app_name)
                .addFormDataPart("email", email)
                .addFormDataPart("member_code", member_code_parameter)
                .addFormDataPart("income_type", incomeType)
                .addFormDataPart("income", income)
                .addFormDataPart("rank", rank)
                .addFormDataPart("days", days)
                .addFormDataPart("day_time", dayTime)
                .addFormDataPart("add_time", add_time)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null)
                            return;
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null)
                    body = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210設定積分", "jsonObject=" + jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "新增失敗 message=" + message);
                                if (listener == null)
                                    return;
                                listener.onRequestFail(message);
                            } else {
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "成功");
                                if (listener == null)
                                    return;
                                listener.onRequestSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener == null)
                                return;
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        };
        client.newCall(request).enqueue(callback);
    }

    public interface OnSetMemberIsBuyListener {
        void onRequestSuccess();

        void onRequestFail(String Message);

        void onNetworkOrServerFailed(String message);
    }

    public static void setMemberIsBuy(final Context mContext, final LoginData loginData, final OnSetMemberIsBuyListener listener) {
        String url = API_URL + "/spoz/api/set_member_isbuy";
        String email = loginData.getAccount_Encode();
        String add_time = Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("add_time", add_time)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Callback callback = new Callback() {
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
                String body = null;
                if (responseBody != null)
                    body = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1219設定開通", "jsonObject=" + jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1219設定開通", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            } else {
                                MemberActivateDB db = new MemberActivateDB(mContext);
                                boolean insert = db.insertData(new MemberActivate(loginData.getAccount_Encode(), "1"));
                                if (insert) {
                                    db.close();
                                    listener.onRequestSuccess();
                                } else {
                                    db.close();
                                    listener.onRequestFail("1219設定開通 新增失敗");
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
        };
        client.newCall(request).enqueue(callback);
    }

    public interface OnGetMemberIsBuyListener {
        void onRequestSuccess();

        void onRequestFail(String Message);

        void onNetworkOrServerFailed(String message);
    }

    public static void getMemberIsBuy(final Context mContext, final LoginData loginData, final OnGetMemberIsBuyListener listener) {
        String url = API_URL + "/spoz/api/get_member_isbuy";
        String app_name =  "spoz_community";
        String email = loginData.getAccount_Encode();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", app_name)
                .addFormDataPart("email", email)
                .build();

        if (MyVariable.deBugMode)
            Log.d("測試0224","加密"+loginData.getAccount_Encode()+"@");
        if (MyVariable.deBugMode)
            Log.d("測試0224","加密"+loginData.getAccount_Encode());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Callback callback = new Callback() {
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
                String body = null;
                if (responseBody != null)
                    body = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1219開通", "jsonObject=" + jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1219開通", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONObject dataObject = new JSONObject(jsonArray.get(0).toString());
                                if (MyVariable.deBugMode)
                                    Log.d("1219開通", "data=" + dataObject.toString());
                                MemberActivateDB db = new MemberActivateDB(mContext);
                                boolean insert = db.insertData(new MemberActivate(loginData.getAccount_Encode(), dataObject.getString("is_buy")));
                                if (insert) {
                                    db.close();
                                    listener.onRequestSuccess();
                                } else {
                                    db.close();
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
        };
        client.newCall(request).enqueue(callback);
    }

    public interface OnGetLevelDiscountListener {
        void onRequestSuccess(Object[] objects);

        void onRequestFail(String Message);

        void onNetworkOrServerFailed(String message);
    }

    public static void getLevelDiscount(final Context context, final LoginData loginData, final OnGetLevelDiscountListener listener) {
        String url = API_URL + "/spoz/api/get_level_discount";
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", loginData.getAccount_Encode())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Callback callback = new Callback() {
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
                String body = null;
                if (responseBody != null)
                    body = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("0218", "jsonObject=" + jsonObject.toString());

                            if (MyVariable.deBugMode)
                                Log.d("0409", "jsonObject=" + jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONObject dataObject = new JSONObject(jsonArray.get(0).toString());
                                if (MyVariable.deBugMode)
                                    Log.d("0409", "data=" + dataObject.toString());
                                String continuous_exercise_days = dataObject.getString("continuous_exercise_days");
                                String few_days_next_level = dataObject.getString("few_days_next_level");
                                JSONArray this_offer_content = dataObject.getJSONArray("this_offer_content");
                                JSONArray next_offer_content = dataObject.getJSONArray("next_offer_content");
                                JSONArray this_level_name = dataObject.getJSONArray("this_level_name");
                                HashMap<String, String> thisOfferMap = new HashMap<>();
                                HashMap<String, String> nextOfferMap = new HashMap<>();
                                HashMap<String, String> thisLevelMap = new HashMap<>();
                                for (int i = 0; i < this_offer_content.length(); i++) {
                                    JSONObject offer_object = this_offer_content.getJSONObject(i);
                                    thisOfferMap.put(offer_object.getString("language"), offer_object.getString("name"));
                                }
                                for (int i = 0; i < next_offer_content.length(); i++) {
                                    JSONObject offer_object = next_offer_content.getJSONObject(i);
                                    nextOfferMap.put(offer_object.getString("language"), offer_object.getString("name"));
                                }
                                for (int i = 0; i < this_level_name.length(); i++) {
                                    JSONObject offer_object = this_level_name.getJSONObject(i);
                                    thisLevelMap.put(offer_object.getString("language"), offer_object.getString("name"));
                                }
                                Object[] objects = new Object[]{new String[]{continuous_exercise_days, few_days_next_level}, thisLevelMap, thisOfferMap, nextOfferMap};
                                listener.onRequestSuccess(objects);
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
        };
        client.newCall(request).enqueue(callback);
    }

    public interface OnGetAreaLevelDiscountListener {
        void onRequestSuccess(Object[] objects);

        void onRequestFail(String Message);

        void onNetworkOrServerFailed(String message);
    }

    public static void getAreaLevelDiscount(final Context context, final MemberData loginData, final OnGetAreaLevelDiscountListener listener) {
        String url = API_URL + "/spoz/api/get_level_discount";
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", loginData.getMemberCode_Encode())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Callback callback = new Callback() {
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
                String body = null;
                if (responseBody != null)
                    body = responseBody.string();
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("0218", "jsonObject=" + jsonObject.toString());

                            if (MyVariable.deBugMode)
                                Log.d("0409", "jsonObject=" + jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONObject dataObject = new JSONObject(jsonArray.get(0).toString());
                                if (MyVariable.deBugMode)
                                    Log.d("0409", "data=" + dataObject.toString());
                                String continuousExerciseDays = dataObject.getString("continuous_exercise_days");
                                String fewDaysNextLevel = dataObject.getString("few_days_next_level");
                                JSONArray thisOfferContent = dataObject.getJSONArray("this_offer_content");
                                JSONArray nextOfferContent = dataObject.getJSONArray("next_offer_content");
                                JSONArray thisLevelContent = dataObject.getJSONArray("this_level_name");
                                HashMap<String, String> thisOfferMap = new HashMap<>();
                                HashMap<String, String> nextOfferMap = new HashMap<>();
                                HashMap<String, String> thisLevelMap = new HashMap<>();
                                for (int i = 0; i < thisOfferContent.length(); i++) {
                                    JSONObject offerObject = thisOfferContent.getJSONObject(i);
                                    thisOfferMap.put(offerObject.getString("language"), offerObject.getString("name"));
                                }
                                for (int i = 0; i < nextOfferContent.length(); i++) {
                                    JSONObject offerObject = nextOfferContent.getJSONObject(i);
                                    nextOfferMap.put(offerObject.getString("language"), offerObject.getString("name"));
                                }
                                for (int i = 0; i < thisLevelContent.length(); i++) {
                                    JSONObject offerObject = thisLevelContent.getJSONObject(i);
                                    thisLevelMap.put(offerObject.getString("language"), offerObject.getString("name"));
                                }
                                Object[] objects = new Object[]{new String[]{continuousExerciseDays, fewDaysNextLevel}, thisLevelMap, thisOfferMap, nextOfferMap};
                                listener.onRequestSuccess(objects);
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
        };
        client.newCall(request).enqueue(callback);
    }


    public interface OnSetAiTrainingDay {
        void onNetworkOrServerFailed(String message);

        void onRequestFail(String message);

        void onRequestSuccess();
    }

    public interface OnGetAppVersionListener {
        void isNewest();

        void needUpdate();

        void onNetworkOrServerFailed(String message);

        void onRequestFail(String message);
    }

    public interface OnGetApiVersionListener {
        void isNewest();

        void needUpdate();

        void onNetworkOrServerFailed(String message);

        void onRequestFail(String message);
    }

    public interface OnGetAiTrainingDay {
        void onNetworkOrServerFailed(String message);

        void onRequestFail(String message);

        void onRequestSuccess();
    }

    /**
     * Asks the server for its current API version and compares it numerically with the given
     * version. needUpdate fires only when the server's number is strictly greater. Example: server
     * "12", local "11" gives needUpdate; server "12", local "12" gives isNewest. Both strings must
     * parse as integers.
     */
    public static void getApiVersion(Context context, final String version, final OnGetApiVersionListener listener) {
        String url = API_URL + "/spoz/api/get_api_version";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("version", version)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Uses the 10-second client, so a slow server ends in onFailure rather than a long wait.
        client_10s.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // onFailure runs on an OkHttp thread, so the listener call is posted to the
                // handler to keep every callback on one thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the OkHttp thread, because string() is blocking I/O.
                // Only the finished text is passed on to the handler.
                ResponseBody responseBody = response.body();
                String data = null;

                if (responseBody != null) data = responseBody.string();
                if (MyVariable.deBugMode) Logger.d(data);
                String finalData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalData);
                            // Code 10000 is the only success value. Any other code passes the
                            // server's "message" to onRequestFail unchanged.
                            if (jsonObject.getInt("code") != 10000) {
                                String passString = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("0318", "\u65b0\u589e\u5931\u6557 message=" + passString);
                                listener.onRequestFail(passString);
                            } else {
                                // On success "data" must be an array with at least one object.
                                // Only its first element is read. A missing or empty array throws
                                // JSONException and is reported as a network or server failure.
                                JSONObject versionJson = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                                if (MyVariable.deBugMode) Log.d("0318", "data=" + versionJson.toString());
                                if (MyVariable.deBugMode)
                                    Log.d("0318", "version=" + versionJson.getString("version"));
                                if (MyVariable.deBugMode)
                                    Log.d("0318", "needUpdate=" + (Integer.valueOf(versionJson.getString("version")) > Integer.valueOf(version)));
                                // Compared as integers, not strings, so "10" counts as newer than
                                // "9".
                                if (Integer.valueOf(versionJson.getString("version")) > Integer.valueOf(version)) {
                                    listener.needUpdate();
                                } else {
                                    listener.isNewest();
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
     * Checks whether a newer Android build of the multiplayer app exists. The local version is
     * never sent. The server returns its latest version for this platform and app name, and the
     * comparison happens here: needUpdate only if the server's version is greater than the given
     * int.
     */
    public static void getAppVersion(Context context, final int version, final OnGetAppVersionListener listener) {
        String url = API_URL + "/spoz/api/get_app_version";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("platform", "android")
                .addFormDataPart("app_name", "spoz_multiplayer")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client_10s.newCall(request).enqueue(new Callback() {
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
                ResponseBody responseBody = response.body();
                String data = null;

                if (responseBody != null) data = responseBody.string();
                if (MyVariable.deBugMode) Logger.d(data);
                String finalData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalData);
                            if (jsonObject.getInt("code") != 10000) {
                                String passString = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("0318", "\u65b0\u589e\u5931\u6557 message=" + passString);
                                listener.onRequestFail(passString);
                            } else {
                                JSONObject versionJson = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                                if (MyVariable.deBugMode) Log.d("LuLu", versionJson.toString());
                                if (MyVariable.deBugMode) Log.d("LuLu", "my Version:" + version);
                                if (MyVariable.deBugMode) Log.d("0318", "data=" + versionJson.toString());
                                if (MyVariable.deBugMode)
                                    Log.d("0318", "version=" + versionJson.getString("version"));
                                if (MyVariable.deBugMode)
                                    Log.d("0318", "needUpdate=" + (Integer.valueOf(versionJson.getString("version")) > Integer.valueOf(version)));
                                // Example: server "35", local 34 gives needUpdate; local 35 or
                                // higher gives isNewest.
                                if (Integer.valueOf(versionJson.getString("version")) > version) {
                                    listener.needUpdate();
                                } else {
                                    listener.isNewest();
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
     * Sends the chosen training type for the given email. The form's app name depends on
     * Global.IsCommunity. The listener may be null. The reply is still parsed, but nothing is
     * reported.
     */
    public static void setAiTrainingDay(final String trainingType, final String email, final OnSetAiTrainingDay listener) {
        String url = API_URL + "/spoz/api/set_ai_training_day";
        String appName = Global.IsCommunity ? "spoz_community" : "spoz";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", appName)
                .addFormDataPart("email", email)
                .addFormDataPart("training_type", trainingType)
                .build();
        if (MyVariable.deBugMode) Log.d("0409", "Member Code:" + Parameter.getMemCode());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Uses the default client, not the 10-second one, so this request waits as long as that
        // client's timeouts allow.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked inside the Runnable, so a null listener is only
                        // skipped at delivery time.
                        if (listener == null) return;
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String data = null;

                if (responseBody != null) data = responseBody.string();
                if (MyVariable.deBugMode) Logger.d(data);
                String finalData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalData);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode) Log.d("0218", "jsonObject=" + jsonObject.toString());
                            if (MyVariable.deBugMode) Log.d("0409", "jsonObject=" + jsonObject.toString());
                            // The code is read and logged before this check, so with a null
                            // listener a malformed reply still lands in the catch block, which
                            // returns quietly.
                            if (listener == null) return;

                            // Known codes map to fixed failure texts. Any other non-success code
                            // falls back to the server's "message". If that field is missing, the
                            // JSONException is reported as a network or server failure.
                            switch (code) {
                                case 10000:
                                    listener.onRequestSuccess();
                                    break;
                                case 1001:
                                    listener.onRequestFail("account error");
                                    break;
                                case 2006:
                                    listener.onRequestFail("please input email");
                                    break;
                                case 2022:
                                    listener.onRequestFail("no app_name value");
                                    break;
                                case 2024:
                                    listener.onRequestFail("no training_type value");
                                    break;
                                case 2029:
                                    listener.onRequestFail("\u904a\u6232\u540d\u7a31\u932f\u8aa4");
                                    break;
                                case 2030:
                                    listener.onRequestFail("\u91cd\u8907\u4e0a\u50b3\u76f8\u540c\u7684\u904a\u6232\u540d\u7a31");
                                    break;
                                default:
                                    String passString = jsonObject.getString("message");
                                    listener.onRequestFail(passString);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener == null) return;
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
     * Loads today's training data for the current member (Global.memberCode_) and updates the
     * per-app Global flags. updateSpozCourse false means a spoz entry only marks the course as
     * present and finished, then stops. remember stores the spoz course list through Parameter
     * before it is evaluated.
     */
    public static void get_ai_training_day(
            final String appName,
            final boolean updateSpozCourse,
            final boolean remember, //要記住最新的課程
            final OnGetAiTrainingDay listener
    ) {
        String url = API_URL + "/spoz/api/get_ai_training_day";
        if (MyVariable.deBugMode) Log.d("apiConnection", "20241223 API 9.18 get_ai_training_day url:" + url);
        String account = Global.memberCode_;
        if (MyVariable.deBugMode) Log.d("LuLu", "account:" + account);
        // This is a one-element array because the anonymous callbacks can only capture effectively
        // final locals, yet must be able to set the flag.
        boolean[] haveSpoz = {false};

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", appName)
                .addFormDataPart("email", account)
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
                        // On a network failure, every app's finished flag is cleared so nothing is
                        // shown as done.
                        Global.IsSodaFinish = false;
                        Global.IsSpozFinish = false;
                        Global.IsBrainrichFinish = false;
                        Global.IsKadaFinish = false;
                        Global.IsWhiztoysFinish = false;
                        if (listener != null) listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String data = null;

                if (responseBody != null) data = responseBody.string();
                if (MyVariable.deBugMode) Logger.d(data);
                if (MyVariable.deBugMode)
                    Log.d("LuLu", "20241223 spoz AiTrainingDay jsonObject=" + data);
                String finalData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalData);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode) Log.d("0218", "jsonObject=" + jsonObject.toString());

                            switch (code) {
                                case 10000:
                                    // An empty "data" array still counts as success. The response
                                    // gives no apps, so the loop is skipped and IsUnbuiltCourses
                                    // is raised only when Global.HaveSubject is set.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    if (jsonArray.length() > 0) {
                                        // At least one app entry exists, so the courses count as
                                        // built for now.
                                        Global.IsUnbuiltCourses = false;

                                        appLoop:
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject data_json = jsonArray.getJSONObject(i);
                                            String app_name = data_json.getString("app_name");
                                            JSONArray daily_training_data;
                                            switch (app_name) {
                                                // "soda" and "me-soda" share IsSodaFinish and
                                                // haveSODA_S. If both appear, the later entry in the
                                                // array decides them, and typeIsBigSoda records
                                                // which kind it was.
                                                case "soda":
                                                    Global.typeIsBigSoda = true;
                                                    Global.IsSodaFinish = true; //只要有SODA存在就先預設是都做完了，直到有一項沒做完再改false
                                                    daily_training_data = data_json.getJSONArray("daily_training_data");
                                                    // The raw list and its length are stored even when
                                                    // the list is empty. haveSODA_S then becomes false,
                                                    // while IsSodaFinish stays true.
                                                    Global.setSODAString(daily_training_data.toString(), daily_training_data.length());
                                                    if (daily_training_data.length() > 0) {
                                                        for (int j = 0; j < daily_training_data.length(); j++) {
                                                            JSONObject soda_json_item = daily_training_data.getJSONObject(j);
                                                            String isFinished = soda_json_item.getString("isFinished");
                                                            if (isFinished.contentEquals("0")) {
                                                                Global.IsSodaFinish = false;
                                                            }
                                                        }
                                                        Global.haveSODA_S = true;
                                                    } else {
                                                        Global.haveSODA_S = false;
                                                    }
                                                    break;
                                                case "me-soda":
                                                    Global.typeIsBigSoda = false;
                                                    Global.IsSodaFinish = true; //只要有ME_SODA存在就先預設是都做完了，直到有一項沒做完再改false
                                                    daily_training_data = data_json.getJSONArray("daily_training_data");
                                                    Global.setMeSODAString(daily_training_data.toString(), daily_training_data.length());
                                                    if (daily_training_data.length() > 0) {
                                                        for (int j = 0; j < daily_training_data.length(); j++) {
                                                            JSONObject soda_json_item = daily_training_data.getJSONObject(j);
                                                            String isFinished = soda_json_item.getString("isFinished");
                                                            if (isFinished.contentEquals("0")) {
                                                                Global.IsSodaFinish = false;
                                                            }
                                                        }
                                                        Global.haveSODA_S = true;
                                                    } else {
                                                        Global.haveSODA_S = false;
                                                    }
                                                    break;
                                                case "spoz_community":
                                                case "spoz":
                                                case "spoz_multiplayer":
                                                    if (MyVariable.deBugMode) Log.d("api", "202403 api 3.18");
                                                    // Without updateSpozCourse, the spoz entry only
                                                    // marks the course as present and finished. For
                                                    // group courses (spoz_type 4 outside CourseMode 3),
                                                    // it is checked and left unfinished. The return
                                                    // below leaves run(), so entries after this one in
                                                    // the array are never read. The response is still
                                                    // closed by the finally block.
                                                    if (!updateSpozCourse) {
                                                        Global.haveSPOZ = true;
                                                        Global.IsSpozFinish = true;
                                                        if (MyVariable.deBugMode)
                                                            Log.d("api1", "20240311 IsSpozFinish=" + Global.IsSpozFinish);
                                                        if (Global.spoz_type == 4 && MyVariable.CourseMode != 3) {
                                                            Parameter.checkGroupCourse();
                                                            Global.IsSpozFinish = false;
                                                        }
                                                        // stops without notifying the listener
                                                        return;
                                                    }

                                                    // Only this path sets haveSpoz. Without it, the
                                                    // listener below gets "no class", even if other apps
                                                    // were parsed.
                                                    haveSpoz[0] = true;
                                                    Global.haveSPOZ = true;
                                                    daily_training_data = data_json.getJSONArray("daily_training_data");
                                                    if (remember) Parameter.setUpdateCoursesJson(daily_training_data);
                                                    // Counts items whose isFinished is exactly "1".
                                                    // Example: "1", "1", "0" gives 2 of 3, so the course
                                                    // is unfinished. "1", "1", "2" also gives 2 of 3 and
                                                    // is unfinished, even though no "0" was seen. An
                                                    // empty list gives 0 == 0 and counts as finished.
                                                    int states = 0;
                                                    for (int j = 0; j < daily_training_data.length(); j++) {
                                                        JSONObject spoz_json_item = daily_training_data.getJSONObject(j);
                                                        String isFinished = spoz_json_item.getString("isFinished");
                                                        if (MyVariable.deBugMode)
                                                            Log.d("LuLu", spoz_json_item.toString());
                                                        if (isFinished.contentEquals("0")) { //未完成
                                                            if (MyVariable.deBugMode)
                                                                Log.d("LuLu", "IsSpozFinish: false");
                                                            Global.IsSpozFinish = false;
                                                        } else if (isFinished.contentEquals("1")) {
                                                            states++;
                                                        }
                                                    }
                                                    // For a finished group course, checkGroupCourse runs
                                                    // and the loop ends early. haveSpoz is already true,
                                                    // so the listener still gets onRequestSuccess.
                                                    if (states == daily_training_data.length()) {
                                                        Global.IsSpozFinish = true;
                                                        if (MyVariable.deBugMode)
                                                            Log.d("api", "202403 IsSpozFinish= true");
                                                        if (Global.spoz_type == 4 && MyVariable.CourseMode != 3) {
                                                            Parameter.checkGroupCourse();
                                                            // skips the remaining apps
                                                            break appLoop;
                                                        }
                                                    } else {
                                                        Global.IsSpozFinish = false;
                                                    }
                                                    break;
                                                // "brainrich" and "kada" follow the same pattern.
                                                // The flag starts true, any item with "0" makes it
                                                // false, and an empty list clears the matching have
                                                // flag while leaving the finished flag true.
                                                case "brainrich":
                                                    Global.IsBrainrichFinish = true;
                                                    daily_training_data = data_json.getJSONArray("daily_training_data");
                                                    Global.setBrainrichString(daily_training_data.toString(), daily_training_data.length());
                                                    if (daily_training_data.length() > 0) {
                                                        for (int j = 0; j < daily_training_data.length(); j++) {
                                                            JSONObject brainrich_json_item = daily_training_data.getJSONObject(j);
                                                            String isFinished = brainrich_json_item.getString("isFinished");
                                                            if (isFinished.contentEquals("0")) {
                                                                Global.IsBrainrichFinish = false;
                                                            }
                                                        }
                                                        Global.haveBrainRich = true;
                                                    } else {
                                                        Global.haveBrainRich = false;
                                                    }
                                                    break;
                                                case "kada":
                                                    Global.IsKadaFinish = true;
                                                    daily_training_data = data_json.getJSONArray("daily_training_data");
                                                    Global.setKadaString(daily_training_data.toString(), daily_training_data.length());
                                                    if (daily_training_data.length() > 0) {
                                                        for (int j = 0; j < daily_training_data.length(); j++) {
                                                            JSONObject kada_json_item = daily_training_data.getJSONObject(j);
                                                            String isFinished = kada_json_item.getString("isFinished");
                                                            if (isFinished.contentEquals("0")) {
                                                                Global.IsKadaFinish = false;
                                                            }
                                                        }
                                                        Global.haveKada = true;
                                                    } else {
                                                        Global.haveKada = false;
                                                    }
                                                    break;
                                                // haveWhiztoys is only ever set to true here. An
                                                // empty list leaves it as it was.
                                                case "whiztoys":
                                                    Global.IsWhiztoysFinish = true;
                                                    daily_training_data = data_json.getJSONArray("daily_training_data");
                                                    Global.setWhiztoysString(daily_training_data.toString(), daily_training_data.length());
                                                    if (daily_training_data.length() > 0) {
                                                        Global.haveWhiztoys = true;
                                                        for (int j = 0; j < daily_training_data.length(); j++) {
                                                            JSONObject kada_json_item = daily_training_data.getJSONObject(j);
                                                            String isFinished = kada_json_item.getString("isFinished");
                                                            if (isFinished.contentEquals("0")) {
                                                                Global.IsWhiztoysFinish = false;
                                                            }
                                                        }
                                                    }
                                                    break;
                                            }

                                        }

                                        // Success is reported only when a spoz entry was processed
                                        // with updateSpozCourse set. Any other mix of apps reports
                                        // "no class".
                                        if (listener != null) {
                                            if (!haveSpoz[0]) {
                                                listener.onRequestFail("no class");
                                            } else {
                                                listener.onRequestSuccess();
                                            }
                                        }
                                    } else {
                                        if (listener != null) {
                                            if (Global.HaveSubject) Global.IsUnbuiltCourses = true;
                                            listener.onRequestSuccess();
                                        }
                                    }
                                    break;
                                default:
                                    // A non-success code reports the server's "message". The
                                    // Global flags set by earlier calls are left as they were.
                                    String passString = jsonObject.getString("message");
                                    if (listener != null) {
                                        listener.onRequestFail(passString);
                                    }
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply clears only the soda, spoz and brainrich finished
                            // flags. Kada and whiztoys keep whatever values the loop had already
                            // set before the error.
                            Global.IsSodaFinish = false;
                            Global.IsSpozFinish = false;
                            Global.IsBrainrichFinish = false;
                            if (Global.HaveSubject) Global.IsUnbuiltCourses = true;
                            if (listener != null) {
                                listener.onRequestFail(e.getMessage().toString());
                            }
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * 上傳合約，完成後重新取得會員課程
     *
     * @param start_day
     * @param end_day
     * @param ORDERID
     **/
    public static void putBilling_Contract(String start_day, String end_day, String ORDERID, String product_item, final Config config, final SpozBillingData spozBillingData) {
        LoginData mDeviceData;
        // The login row is read and the DB closed before the request starts. The callbacks use
        // only the copy held in mDeviceData.
        final LoginDataDB mLoginDataDB = new LoginDataDB(MyVariable.NowActivity);
        mDeviceData = mLoginDataDB.getData();
        mLoginDataDB.close();

        ApiConnection.setBilling_Contract(start_day, end_day, spozBillingData.getEmail(), product_item, ORDERID, spozBillingData.getProduct_token(),
                String.valueOf(spozBillingData.getContract_time()), spozBillingData.getQrcodestr(), spozBillingData.getPaykind(), spozBillingData.getLanguage(), spozBillingData.getGmail(), new OnSetBilling_Contract() {
                    @Override
                    public void onRequestSuccess() {
                        if (MyVariable.deBugMode)
                            Log.d("測試", "上傳成功");
                        // The pending purchase fields on the passed config are cleared only after
                        // the server accepts the contract. On any other outcome they are kept.
                        config.setEmail("");
                        config.setProduct_token("");
                        config.setContract_time("");
                        config.setQrcodestr("");
                        config.setPaykind("");
                        config.setGmail("");
                        //重新下載一份
                        Config config = Config.getInstance(MyVariable.NowActivity);
                        // All three outcomes call SuccessfulContractUpdate, so a failed course
                        // refresh still reports the contract upload as done.
                        ApiConnection.get_member_service(mDeviceData.getAccount_Encode(), config, new OnGetMemberServiceListener() {
                            @Override
                            public void onResponse(ArrayList<ExerciseServiceData> tmp) {
                                MyVariable.NowActivity.SuccessfulContractUpdate();
                            }

                            @Override
                            public void onNoData() {
                                MyVariable.NowActivity.SuccessfulContractUpdate();
                            }

                            @Override
                            public void onFailure() {
                                MyVariable.NowActivity.SuccessfulContractUpdate();
                            }
                        });
                    }

                    @Override
                    public void onRequestFail(String message) {
                        if (MyVariable.deBugMode)
                            Log.d("測試", "上傳失敗 原因：" + message);
                        // These reads run before the local config below is declared, so they still
                        // refer to the config parameter. They copy the values of the failed upload
                        // into MyVariable.LAST_*.
                        MyVariable.LAST_CONTRACT_TIME = config.getContract_time();
                        MyVariable.LAST_START_DAY = start_day;
                        MyVariable.LAST_END_DAY = end_day;
                        MyVariable.LAST_GMAIL = config.getGmail();
                        MyVariable.LAST_PRODUCT_TOKEN = config.getProduct_token();

                        Config config = Config.getInstance(MyVariable.NowActivity);
                        // The listener is empty, so this refresh acts only through its side
                        // effects: the contract DB rows, config.setAI_ExerciseData and
                        // Global.HaveSubject.
                        ApiConnection.get_member_service(mDeviceData.getAccount_Encode(), config, new OnGetMemberServiceListener() {
                            @Override
                            public void onResponse(ArrayList<ExerciseServiceData> tmp) {
                            }

                            @Override
                            public void onNoData() {
                            }

                            @Override
                            public void onFailure() {
                            }
                        });

                    }

                    // A network failure or a repeat code does neither of these: no LAST_* values
                    // are saved and no refresh runs.
                    @Override
                    public void onNetworkOrServerFailed(String message) {

                    }

                    @Override
                    public void onRequestRepeat(String message) {

                    }
                });
    }


    /**
     * Exactly one method is called per request, on the handler's thread. A null listener is
     * allowed.
     */
    public interface OnGetMemberServiceListener {
        void onResponse(ArrayList<ExerciseServiceData> ServiceArray);

        void onNoData();

        void onFailure();
    }

    //取得課程
    public static void get_member_service(String Account, Config config, final OnGetMemberServiceListener listener) {
        if (MyVariable.deBugMode)
            Log.d("0409", "account:" + Account);
        String url = API_URL + "/spoz/api/get_member_service";
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", Account)
                .build();

        // The url is built first, but with an empty API_URL no request is sent and the listener is
        // never called.
        if (!API_URL.contentEquals("")) {
            final Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // 異步請求伺服器資料回來
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure();
                                // IsPushError is set only when a listener was given.
                                MyVariable.IsPushError = true;
                            }
                        }
                    });


                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    ResponseBody body = response.body();
                    // The body is read here on OkHttp's thread because string() blocks and can be
                    // read only once. Only the resulting String crosses to the handler.
                    final String res = (body != null) ? body.string() : null;
                    if (MyVariable.deBugMode)
                        Logger.d(res);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                JSONObject jsonObject = new JSONObject(res);
                                int state = jsonObject.getInt("code");
                                if (MyVariable.deBugMode)
                                    Log.d("0218", "jsonObject=" + jsonObject.toString());
                                // 10000 is the success code for every endpoint in this class.
                                if (state == 10000) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    ArrayList<ExerciseServiceData> dbArray = new ArrayList<ExerciseServiceData>();
                                    // An empty data array clears Global.HaveSubject and calls
                                    // onNoData. A non-empty array with no spoz_community entries
                                    // calls onResponse with an empty list and leaves HaveSubject
                                    // as it was.
                                    if (jsonArray.length() > 0) {
                                        Type listType = new TypeToken<ArrayList<ExerciseServiceData>>() {
                                        }.getType();
                                        ArrayList<ExerciseServiceData> tmp = new Gson().fromJson(jsonArray.toString(), listType);
                                        SpozContractDB _db = new SpozContractDB(MyVariable.NowActivity);
                                        for (ExerciseServiceData serviceData : tmp) {

                                            // Only spoz_community entries are stored and returned.
                                            // With several matches, config keeps the last one,
                                            // while the DB gets every match tagged with Account.
                                            if (serviceData.getApp_name().contentEquals("spoz_community")) {
                                                config.setAI_ExerciseData(serviceData);

                                                Global.HaveSubject = true;
                                                serviceData.setAccount(Account);
                                                _db.insertData(serviceData);
                                                dbArray.add(serviceData);

                                            }

                                        }
                                        _db.close();
                                        if (listener != null) {
                                            listener.onResponse(dbArray);
                                        }
                                    } else {
                                        Global.HaveSubject = false;
                                        if (listener != null) {
                                            listener.onNoData();
                                        }

                                    }
                                } else {
                                    String message = jsonObject.getString("message");
                                    if (listener != null) {

                                        listener.onFailure();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            } finally {
                                // The response is closed in finally, after the posted runnable has
                                // run, so it is also closed on JSON errors.
                                if (response != null) {
                                    response.close();
                                }
                            }
                        }
                    });
                }
            });
        }
    }


    //region 合約功能
    public interface OnSetBilling_Contract {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);

        void onRequestRepeat(String message);
    }

    /**
     * 上傳合約
     *
     * @param startday
     * @param endday
     * @param ORDERID
     **/
    public static void setBilling_Contract(String startday, String endday, String email, String product_item, String ORDERID, String product_token, String contract_time, String qrcodestr, String paykind, String language, String gmail, final OnSetBilling_Contract listener) {
        if (MyVariable.deBugMode)
            Log.d("BaseActivity", "建置合約");
        String url = API_URL + "/spoz/api/set_contract";
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", url);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "Language:" + language);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "paykind" + paykind);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "startday" + startday);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "endday" + endday);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "email:" + email);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "gmail:" + gmail);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "product_item:" + product_item);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "contract_time:" + contract_time);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "orderid:" + ORDERID);
        if (MyVariable.deBugMode)
            Log.d("Billing_Contract", "product_token:" + product_token);

        MultipartBody fromBody = null;
        // "1" sends the full set, including orderid, gmail and product_token. "2" sends only
        // qrcodestr and no dates. "3" sends dates and contract_time but no orderid, gmail or
        // token.
        if (paykind.equals("1")) {//購買合約
            fromBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("language", language)
                    .addFormDataPart("unit", "1")
                    .addFormDataPart("paykind", paykind)
                    .addFormDataPart("startday", startday)
                    .addFormDataPart("endday", endday)
                    .addFormDataPart("email", email)
                    .addFormDataPart("app_name", "spoz")
                    .addFormDataPart("product_item", product_item)
                    .addFormDataPart("contract_time", contract_time)
                    .addFormDataPart("systemkind", "1")
                    .addFormDataPart("orderid", ORDERID)
                    .addFormDataPart("gmail", gmail)
                    .addFormDataPart("product_token", product_token)
                    .build();
        } else if (paykind.equals("2")) {//QRCode
            fromBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("language", language)
                    .addFormDataPart("unit", "1")
                    .addFormDataPart("paykind", "2")
                    .addFormDataPart("email", email)
                    .addFormDataPart("product_item", product_item)
                    .addFormDataPart("app_name", "spoz")
                    .addFormDataPart("qrcodestr", qrcodestr)
                    .build();
        } else if (paykind.equals("3")) {
            fromBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("language", language)
                    .addFormDataPart("unit", "1")
                    .addFormDataPart("paykind", "3")
                    .addFormDataPart("startday", startday)
                    .addFormDataPart("endday", endday)
                    .addFormDataPart("email", email)
                    .addFormDataPart("app_name", "spoz")
                    .addFormDataPart("product_item", product_item)
                    .addFormDataPart("contract_time", contract_time)
                    .addFormDataPart("systemkind", "1")
                    .build();
        }

        final Request request = new Request.Builder()
                .url(url)
                .post(fromBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyVariable.IsPushError = true;
                        // listener is called without a null check on every path of this method, so
                        // callers must pass one.
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                ResponseBody body = response.body();
                final String res = (body != null) ? body.string() : null;
                if (MyVariable.deBugMode)
                    Logger.json(res);
                if (MyVariable.deBugMode)
                    Log.d("onResponse", res);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // IsPushError is reset when any HTTP response arrives, including error
                        // codes and unparsable bodies.
                        MyVariable.IsPushError = false;
                        try {

                            JSONObject jsonObject = new JSONObject(res);
                            int state = jsonObject.getInt("code");
                            // 1002 and 2035 are reported as a repeat through onRequestRepeat, not
                            // as a failure.
                            if ((state == 1002) || (state == 2035)) {
                                String message = jsonObject.getString("message");
                                listener.onRequestRepeat(message);
                            } else if (state == 10000) {
                                listener.onRequestSuccess();
                            } else {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable body is reported the same way as a network failure.
                            listener.onNetworkOrServerFailed(e.getMessage());
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Exactly one method is called, except for code 2031, which calls none.
     */
    public interface OnGetBilling_Contract {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);

    }

    /**
     * 取得合約記錄
     * 取得伺服器上已處理的訂單，寫入資料庫
     **/
    public static void getBilling_Contract(String email, final SpozBeforeBillingDB spozBeroreBillingDB, final OnGetBilling_Contract listener) {
        String url = API_URL + "/spoz/api/get_iap_processed_order";
        MultipartBody formBody = null;
        formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("platform", "android")
                .addFormDataPart("email", email)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNetworkOrServerFailed(e.getMessage().toString());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                final String res = (body != null) ? body.string() : null;
                if (MyVariable.deBugMode)
                    Logger.json(res);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int state = jsonObject.getInt("code");
                            if (state == 10000) {
                                ArrayList<SpozBeroreBillingData> tmp = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Type listType = new TypeToken<ArrayList<SpozBeroreBillingData>>() {
                                }.getType();
                                tmp = new Gson().fromJson(jsonArray.toString(), listType);
                                // Every returned row is inserted. Running this twice inserts the
                                // same rows again unless insertData itself handles duplicates.
                                for (SpozBeroreBillingData spozBeroreBillingData : tmp) {
                                    spozBeroreBillingDB.insertData(spozBeroreBillingData);
                                }
                                spozBeroreBillingDB.close();
                                // Only the first row updates the LAST_* values; later rows affect
                                // only the DB.
                                if (jsonArray.length() > 0) {
                                    JSONObject OBJECT = jsonArray.getJSONObject(0);
                                    String CONTANT_TIME = OBJECT.getString("contract_time");
                                    MyVariable.LAST_CONTRACT_TIME = OBJECT.getString("contract_time");
                                    MyVariable.LAST_GMAIL = OBJECT.getString("gmail");
                                    MyVariable.LAST_PRODUCT_TOKEN = OBJECT.getString("product_token");
                                    MyVariable.LAST_END_DAY = OBJECT.getString("endday");
                                }
                                if (listener != null) {
                                    listener.onRequestSuccess();
                                }

                            } else if (state == 2031) {//無合約
                                Global.HaveSubject = false;
                            } else {
                                String message = jsonObject.getString("message");
                                if (listener != null) {
                                    listener.onRequestFail(message);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onNetworkOrServerFailed(e.getMessage());
                            }
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                });

            }
        });
    }

    //endregion

    //region 取得 gmail信箱可不可以購買

    public interface OnGetGmailCanBuy {
        void onRequestSuccess(boolean isCanBuy);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);

    }

    /**
     * 查詢 gmail 信箱可不可以購買
     **/
    public static void getGetGmailCanBuy(String Gmail, String productItem, final OnGetGmailCanBuy listener) {
        String url = API_URL + "/spoz/api/get_isBindOtherEmail";
        MultipartBody formBody = null;
        formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("gmail", Gmail)
                .addFormDataPart("product_item", productItem)
                .addFormDataPart("app_name", "spoz")
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                final String res = (body != null) ? body.string() : null;
                if (MyVariable.deBugMode)
                    Logger.json(res);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int state = jsonObject.getInt("code");

                            if (state == 10000) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first element of data is read. An empty array throws
                                // JSONException and ends in onNetworkOrServerFailed.
                                JSONObject OBJECT = jsonArray.getJSONObject(0);
                                String isBindOtherEmail = OBJECT.getString("isBindOtherEmail");
                                // parseBoolean gives true only for "true" in any letter case.
                                // Anything else, such as "1" or "yes", gives false.
                                boolean isQualified = Boolean.parseBoolean(isBindOtherEmail);
                                MyVariable.IS_CAN_BUY = isQualified;
                                if (listener != null) {
                                    listener.onRequestSuccess(isQualified);
                                }
                            } else {
                                // Any non-success code sets IS_CAN_BUY to true before
                                // onRequestFail is called.
                                MyVariable.IS_CAN_BUY = true;
                                String message = jsonObject.getString("message");
                                if (listener != null) {
                                    listener.onRequestFail(message);
                                }
                            }
                        } catch (JSONException e) {
                            // On a parse error or a network failure, IS_CAN_BUY keeps its previous
                            // value.
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onNetworkOrServerFailed(e.getMessage());
                            }
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                });

            }
        });
    }


    //endregion

    //region Ai離線課程查詢

    public interface OnGetAiOfflineCourse {
        void onRequestSuccess(ArrayList<CoursePathCSVData> list);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);

    }

    //查詢 AI 離線課程
    public static void getAiOfflineCourse(Context context,String endDate, final OnGetAiOfflineCourse listener) {
        String url = API_URL + "/spoz/api/get_ai_offline_course";
        String APP_Name="spoz";
        // app_name follows Global.IsCommunity at call time: "spoz_community" when set, otherwise
        // "spoz".
        if (Global.IsCommunity)
        {
            APP_Name="spoz_community";
        }




        // Without an account, the failure is reported at once on the caller's thread and nothing
        // is sent.
        if (Parameter.getAccount()==null){
            if (listener != null) {
                listener.onNetworkOrServerFailed("no account");
            }
            return;
        }
        MultipartBody formBody = null;
        formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", Parameter.getAccount())
                .addFormDataPart("start_date", MyVariable.GatDate())
                .addFormDataPart("app_name", APP_Name)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            // This callback calls the listener directly on OkHttp's thread, not through the
            // handler, so the listener must not touch views here without switching threads.
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onNetworkOrServerFailed(e.getMessage().toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                final String res = (body != null) ? body.string() : null;
                // The body is logged here whether or not deBugMode is on.
                Logger.json(res);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int state = jsonObject.getInt("code");

                            if (state == 10000) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Type listType = new TypeToken<ArrayList<CoursePathCSVData>>() {
                                }.getType();
                                ArrayList<CoursePathCSVData> tmp = new Gson().fromJson(jsonArray.toString(), listType);
                                if (listener != null) {
                                    listener.onRequestSuccess(tmp);
                                }


                            } else {

                                if (listener != null) {
                                    // The server's message is not used. The text is the
                                    // errorMessage resource with the numeric code appended, for
                                    // example the resource text followed by "2031".
                                    listener.onRequestFail(context.getResources().getString(R.string.errorMessage)+state);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error goes to onRequestFail here, whereas the other methods
                            // send it to onNetworkOrServerFailed.
                            if (listener != null) {
                                listener.onRequestFail(e.getMessage().toString());
                            }
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                });

            }
        });

    }

    //endregion

    //API_Set_aiOfflineCourse
    public static void SetAiOfflineCourse(final Context context, String account,final ArrayList<OfflineCourseData> OfflineCourseDatalist,final OnSetAiOfflineCourse listener)
    {
        String url = API_URL + "/spoz/api/set_ai_offline_course";

        // The whole list goes out as one form field, serialized by MyVariable.getUpLoadJson.
        String Json = MyVariable.getUpLoadJson(OfflineCourseDatalist);

        if (MyVariable.deBugMode)
        {
            Log.d("202108",Json);
        }

        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", Parameter.getAccount())       //帳號
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("data", Json)
                ;

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                // Here the reply is logged whether or not debug mode is on.
                Logger.json(body);

                // The body is read here on OkHttp's thread because string() blocks. Parsing and
                // the listener then run through handler.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(body);
                            int code = rootObject.getInt("code");

                            // A default label placed before the cases still runs only when no case
                            // matches, so code 10000 reaches onRequestSuccess. Each branch needs
                            // its break, or it would fall through into the next one.
                            switch ( code )
                            {
                                //失敗
                                default:
                                {
                                    if (listener != null)
                                    {
                                        // The code is appended to the errorMessage text; for
                                        // example, code 1001 gives that text followed by "1001".
                                        listener.onRequestFail(context.getResources().getString(R.string.errorMessage) + code);
                                    }
                                    break;
                                }
                                //成功
                                case 10000:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestSuccess();
                                    }
                                    break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (listener != null)
                            {
                                // Unparsable replies go to onRequestFail; onNetworkOrServerFailed
                                // is kept for transport errors.
                                listener.onRequestFail(e.getMessage().toString());
                            }
                        }
                        finally
                        {
                            // string() has already drained the body; close releases the response
                            // after the listener has run, including when parsing failed.
                            response.close();
                        }
                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // This runs on OkHttp's callback thread, not through handler.
                if (listener != null)
                {
                    listener.onNetworkOrServerFailed(e.getMessage().toString());
                }
            }
        });
    }


    //---------------------------------------------------------------------------------------
    static public interface OnSetAiOfflineCourse
    {
        /**
         * onNetworkOrServerFailed gets transport errors; onRequestFail gets codes other than 10000
         * and replies that cannot be parsed.
         */
        public void onNetworkOrServerFailed(String msg);                //失敗
        public void onRequestFail(String msg);                          //自定義失敗
        public void onRequestSuccess();                                 //成功
    }


    /**
     * There is no network callback, so healthPost reports transport errors through onRequestFail.
     */
    static public interface OnHealthPassport
    {
        public void onRequestFail(String msg);                          //自定義失敗
        public void onRequestSuccess();                                 //成功
    }


    //3.23 Get_推薦課程
    public static void getRecommendedCourses(String member_id,String area_member_id,String app_name,final OnGetRecommendedCourses listener)
    {
        // listener must not be null, because every branch calls it without a check.
        String url = API_URL + "/spoz/api/get_recommended_courses";

        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", member_id)//spoz上的會員編號
                .addFormDataPart("area_member_id", area_member_id)//來源編號
                .addFormDataPart("app_name", app_name)//app代號
                ;

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                if (MyVariable.deBugMode)
                {
                    Logger.json(body);
                }
                if (MyVariable.deBugMode)
                    Log.d("API","3.23 Get_推薦課程");


                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(body);
                            int code = rootObject.getInt("code");
                            switch ( code )
                            {
                                //失敗
                                default:
                                    // Failures here pass the server's message field. If that field
                                    // is absent, getString throws and the JSONException branch
                                    // reports instead.
                                    listener.onRequestFail(rootObject.getString("message"));
                                    break;
                                //無最新推薦課程資料
                                case 1007:

                                    // Code 1007 means there is no newer data. It counts as success
                                    // with res false and a null list, so callers must check res
                                    // before using the list.
                                    listener.onRequestSuccess(false,null);
                                    break;
                                //成功
                                case 10000:
                                {
                                    final JSONArray dataArray = rootObject.getJSONArray("data");
                                    Gson gson = new Gson();
                                    final ArrayList<RecommendedCoursesData> RecommendedCoursesDatas = gson.fromJson(dataArray.toString(),
                                            new TypeToken<ArrayList<RecommendedCoursesData>>() {}.getType());

                                    listener.onRequestSuccess(true,RecommendedCoursesDatas);

                                    break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            listener.onRequestFail(e.getMessage());
                        }
                        finally
                        {
                            response.close();
                        }
                    }
                });

            }

            @Override
            public void onFailure(okhttp3.Call call, final  IOException e)
            {
                e.printStackTrace();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The failure is posted to handler, so, like the reply branches, the
                        // listener runs on the handler's thread.
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
        });

        //------------------------------------------------------------------------------------end 3.23 Get_推薦課程
    }

    //3.24	API_取得所有雲端影音
    public static void getAllDownloadVideo(long set_timestamps,final OnGetAllDownloadVideo listener)
    {
        if (MyVariable.deBugMode)
            Log.d("API", "API3.24 getAllDownloadVideo");

        // listener must not be null, because every branch calls it without a check.
        String url = API_URL + "/spoz/api/get_all_video";

        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("set_timestamps", String.valueOf(set_timestamps))
                ;


        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                if (MyVariable.deBugMode)
                {
                    Logger.json(body);
                }
                if (MyVariable.deBugMode)
                    Log.d("API","API3.24 Get_取得所有雲端影音");


                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(body);
                            int code = rootObject.getInt("code");
                            switch ( code )
                            {
                                //失敗
                                default:
                                    listener.onRequestFail(rootObject.getString("message"));
                                    break;
                                //影音資料都無新增或更新/無最新影音資料
                                case 1007:

                                    listener.onRequestSuccess(false,null);
                                    break;
                                //成功
                                case 10000:
                                {
                                    final JSONArray dataArray = rootObject.getJSONArray("data");
                                    Gson gson = new Gson();
                                    final ArrayList<VideoData> videoDatas = gson.fromJson(dataArray.toString(),
                                            new TypeToken<ArrayList<VideoData>>() {}.getType());

                                    // Gson turns "[]" into an empty list, not null, so an empty
                                    // data array is passed on with res true.
                                    if (videoDatas!=null)
                                    {
                                        listener.onRequestSuccess(true,videoDatas);
                                    }
                                    else
                                    {
                                        listener.onRequestSuccess(false,null);
                                    }

                                    break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            listener.onRequestFail(e.getMessage());
                        }
                        finally
                        {
                            response.close();
                        }
                    }
                });

            }

            @Override
            public void onFailure(okhttp3.Call call, final  IOException e)
            {
                e.printStackTrace();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
        });

        //------------------------------------------------------------------------------------ 3.24	API_取得所有雲端影音
    }

    //記錄會員資料至健康服務
    public static void healthPost(String member_code, final OnHealthPassport listener)
    {
        // member_code goes into the path unencoded, so it must not contain '/', '?' or '#'.
        String url = "https://health.example/spoz/login/member_profile_log/" +member_code+"/spoz/tw";

        // No method is set, so the builder sends a GET.
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                if (MyVariable.deBugMode)
                {
                    Logger.json(body);
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (MyVariable.deBugMode)
                            Log.d("Response",body);

                        if (listener != null)
                        {
                            // Success means only that an HTTP reply arrived; neither the HTTP
                            // status nor the body is checked.
                            listener.onRequestSuccess();
                        }

                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, final  IOException e)
            {
                e.printStackTrace();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (MyVariable.deBugMode)
                            Log.d("Error",e.getMessage());

                        if (listener != null)
                        {
                            listener.onRequestFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * res is false, with a null list, when the server answers 1007.
     */
    static public interface OnGetRecommendedCourses
    {
        public void onNetworkOrServerFailed(String msg);                //失敗
        public void onRequestFail(String msg);                          //自定義失敗
        public void onRequestSuccess(boolean res,ArrayList<RecommendedCoursesData> RecommendedCoursesDatas);
    }

    /**
     * res is false, with a null list, when the server answers 1007; an empty data array still
     * gives res true.
     */
    static public interface OnGetAllDownloadVideo
    {
        public void onNetworkOrServerFailed(String msg);                //失敗
        public void onRequestFail(String msg);                          //自定義失敗
        public void onRequestSuccess(boolean res, ArrayList<VideoData> videoDatas);
    }



    //API_上傳SPOZ姿態平衡記錄
    public static void setSpoz_Detection(final SPOZDetectRecordData recordData,final OnSPOZDetectResponse listener)
    {
        String url = API_URL + "/spoz/api/set_spoz_detection";

        String account_Encode;
        String member_Code;
        //社群模式以登入帳號上傳，會員編號另外帶入
        if (Global.IsCommunity)
        {
            // The login record is read from the local database on every call, and the helper is
            // closed right after, before the request is built.
            LoginDataDB loginDataDB = new LoginDataDB(MyVariable.NowActivity);
            account_Encode = loginDataDB.getData().getAccount_Encode();
            loginDataDB.close();
            member_Code = recordData.getMember_Code();
        }
        else
        {
            // Outside community mode, the member code itself is sent as the account and
            // member_code is sent empty.
            account_Encode = recordData.getMember_Code();
            member_Code = "";
        }

        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", account_Encode)
                .addFormDataPart("member_code", member_Code)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("detection_code", String.valueOf(recordData.getTraining_Code()))
                .addFormDataPart("body_parts", recordData.getBody_Parts())
                .addFormDataPart("action_id", String.valueOf(recordData.getAction_Id()))
                .addFormDataPart("detect_data", recordData.getDetect_Data())
                .addFormDataPart("detect_score", recordData.getDetect_Score())
                ;

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                if (MyVariable.deBugMode)
                {
                    Logger.json(body);
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(body);
                            int code = rootObject.getInt("code");

                            switch (code)
                            {
                                //失敗
                                default:
                                {
                                    if (listener != null)
                                    {
                                        // Unlisted codes are reported with the number as text; for
                                        // example, code 3001 gives msg "3001".
                                        listener.onRequestFail(code,"" + code);
                                    }
                                    break;
                                }
                                //account error
                                case 1001:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(code,"account error");
                                    }
                                    break;
                                }
                                case 2006:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(code,"please input emai");
                                    }
                                    break;
                                }
                                case 2017:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(code,"please input add_time");
                                    }
                                    break;
                                }
                                // no app_name value
                                case 2022:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(code,"no app_name value");
                                    }
                                    break;
                                }
                                //成功
                                case 10000:
                                {
                                    if (listener != null)
                                    {
                                        // The same recordData that was passed in is handed back,
                                        // so the caller can tell which upload finished.
                                        listener.onRequestSuccess(recordData);
                                    }
                                    break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (listener != null)
                            {
                                // Parse failures are reported with error 0.
                                listener.onRequestFail(0,"" + e.getMessage());
                            }
                        }
                        finally
                        {
                            response.close();
                        }
                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                if (listener != null)
                {
                    listener.onNetworkOrServerFailed(e.getMessage().toString());
                }
            }
        });
    }

    //API_取得SPOZ姿態平衡最新記錄
    public static void getSPOZ_DetectionRecord(String account,String member_code,final OnSPOZDetectRecordResponse listener)
    {
        String url = API_URL + "/spoz/api/get_spoz_detection";

        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", account)
                .addFormDataPart("member_code", member_code)
                ;

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                if (MyVariable.deBugMode)
                {
                    Logger.json(body);
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(body);
                            int code = rootObject.getInt("code");

                            // There is no default branch, so a code not listed here calls no
                            // listener method.
                            switch (code)
                            {
                                //account error
                                case 1001:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(code,"account error");
                                    }
                                    break;
                                }
                                //沒最新的資料
                                case 1007:
                                {
                                    // Unlike the course and video calls, code 1007 is reported
                                    // here as a failure.
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(code,"沒最新的資料");
                                    }
                                    break;
                                }
                                // no app_name value
                                case 2022:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(code,"no app_name value");
                                    }
                                    break;
                                }
                                // please input account
                                case 2025:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(code,"please input account");
                                    }
                                    break;
                                }
                                case 10000:
                                {
                                    final JSONArray dataArray = rootObject.getJSONArray("data");

                                    if (dataArray.length()>0 || listener == null)
                                    {
                                        // Only the first element of data is read; any further
                                        // records are ignored.
                                        JSONObject object = dataArray.getJSONObject(0);


                                        // detection_code is read as a long, to match
                                        // onRequestSuccess(long, ...).
                                        long detection_code = object.getLong("detection_code");
                                        JSONArray  detect_data_array= object.getJSONArray("detect_data");
                                        Gson gson = new Gson();
                                        ArrayList<SPOZCloudDetectRecordData> sPOZDetectData = gson.fromJson(detect_data_array.toString(),
                                                new TypeToken<ArrayList<SPOZCloudDetectRecordData>>() {}.getType());

                                        if (listener != null)
                                        {
                                            listener.onRequestSuccess(detection_code, sPOZDetectData);
                                        }

                                    }
                                    else
                                    {
                                        if (listener != null)
                                        {
                                            listener.onRequestFail(code,"no data");
                                        }
                                    }

                                    break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (listener != null)
                            {
                                listener.onRequestFail(0,e.getMessage()+"");
                            }
                        }
                        finally
                        {
                            response.close();
                        }
                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                if (listener != null)
                {
                    listener.onNetworkOrServerFailed(e.getMessage().toString());
                }
            }
        });
    }

    //TOP 推播使用者註冊
    public static void setTOPUserRegistrationPush(String mac, final Config config, final OnTOPPushResponse listener)
    {
        String url = TOP_API_URL + "api/setDetail";

        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("package", "com.ideabus.spoz")
                .addFormDataPart("mac", mac)
                ;

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                if (MyVariable.deBugMode)
                {
                    Logger.json(body);
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(body);
                            // TOP replies carry status instead of code, and status 0 means
                            // success.
                            int status = rootObject.getInt("status");

                            switch (status)
                            {
                                //成功
                                case 0:
                                {
                                    config.setIsTOPPushRegistration(true);
                                    if (listener != null)
                                    {
                                        listener.onRequestSuccess();
                                    }
                                    break;
                                }
                                //註冊過
                                case 400:
                                {
                                    // Status 400 means this device is already registered. The flag
                                    // is set just as on success, but the listener still hears it
                                    // through onRequestFail with the status.
                                    config.setIsTOPPushRegistration(true);
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(status,"註冊過");
                                    }
                                    break;
                                }
                                case 401:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(status,"無此 package");
                                    }
                                    break;
                                }
                                case 402:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(status,"無此用戶");
                                    }
                                    break;
                                }
                                //失敗
                                default:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(status,"");
                                    }
                                    break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (listener != null)
                            {
                                // Parse failures are reported with status 1.
                                listener.onRequestFail(1,e.getMessage());
                            }
                        }
                        finally
                        {
                            response.close();
                        }
                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                if (listener != null)
                {
                    listener.onNetworkOrServerFailed(e.getMessage().toString());
                }
            }
        });
    }

    //TOP 發送推播訊息
    public static void setTOPSendPush(String mac, String msg_content, final OnTOPPushResponse listener)
    {
        String url = TOP_API_URL + "api/faSend";

        // Only mac and msg_content vary between calls; the other fields are fixed, and img_url is
        // sent as an empty part.
        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fa_id", "5")
                .addFormDataPart("package_name", "com.ideabus.spoz.multiplayer")
                .addFormDataPart("mac", mac)
                .addFormDataPart("img_url", "")
                .addFormDataPart("msg_content", msg_content)
                .addFormDataPart("queue_type", "2")
                .addFormDataPart("queue_size", "2")
                .addFormDataPart("queue_level", "2")
                .addFormDataPart("show_time", "10")
                ;

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                if (MyVariable.deBugMode)
                {
                    Logger.json(body);
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject rootObject = new JSONObject(body);
                            int status = rootObject.getInt("status");

                            switch (status)
                            {
                                //成功
                                case 0:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestSuccess();
                                    }
                                    break;
                                }
                                //失敗
                                default:
                                {
                                    if (listener != null)
                                    {
                                        listener.onRequestFail(status,"");
                                    }
                                    break;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (listener != null)
                            {
                                listener.onRequestFail(1,e.getMessage());
                            }
                        }
                        finally
                        {
                            response.close();
                        }
                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                if (listener != null)
                {
                    listener.onNetworkOrServerFailed(e.getMessage().toString());
                }
            }
        });
    }

    //TOP 取得聊天列表
    public static void setGetChatList(String mac, String channelId, String len, final OnTOPChatResponse listener)
    {
        // mac, channelId and len are pasted into the path as given, without encoding, so they must
        // not contain '/', '?' or '#'. For example, "AA", "7" and "20" give "chatList/AA/7/20".
        String path = "chatList/{mac}/{channelId}/{len}"
                .replace("{mac}", mac)
                .replace("{channelId}", channelId)
                .replace("{len}", len);
        String url = TOP_API_URL + path;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException
            {
                ResponseBody responseBody=response.body();
                final String body;
                if (responseBody!=null)
                {
                    body=responseBody.string();
                }
                else
                {
                    body=null;
                }
                if (MyVariable.deBugMode)
                {
                    Logger.json(body);
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // This reply is a bare JSON array with no code or status field, so any
                            // array that parses is passed on as success.
                            JSONArray rootArray = new JSONArray(body);
                            Gson gson = new Gson();
                            ArrayList<ChatListData> chatListDatas = gson.fromJson(rootArray.toString(),
                                    new TypeToken<ArrayList<ChatListData>>() {}.getType());

                            if (listener != null)
                            {
                                listener.onRequestSuccess(chatListDatas);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (listener != null)
                            {
                                listener.onRequestFail(e.getMessage());
                            }
                        }
                        finally
                        {
                            response.close();
                        }
                    }
                });
            }

            // OnTOPChatResponse has no network callback, so transport errors also arrive through
            // onRequestFail. Here that call happens on OkHttp's callback thread, not through
            // handler.
            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                if (listener != null)
                {
                    listener.onRequestFail(e.getMessage());
                }
            }
        });
    }

    /**
     * error is the server code, or 0 when the reply could not be parsed.
     */
    static public interface OnSPOZDetectResponse
    {
        public void onNetworkOrServerFailed(String msg);                //失敗
        public void onRequestFail(int error,String msg);                //自定義失敗
        public void onRequestSuccess(SPOZDetectRecordData recordData);  //成功
    }

    /**
     * error is the server code, or 0 when the reply could not be parsed; 1007 and an empty data
     * array also arrive here.
     */
    static public interface OnSPOZDetectRecordResponse
    {
        public void onNetworkOrServerFailed(String msg);                //失敗
        public void onRequestFail(int error,String msg);                //自定義失敗
        public void onRequestSuccess(long detectionCode,ArrayList<SPOZCloudDetectRecordData> sPOZCloudDetectRecordDatas);  //成功
    }

    /**
     * error is the TOP status, or 1 when the reply could not be parsed. Status 400 also marks the
     * config as registered.
     */
    static public interface OnTOPPushResponse
    {
        public void onNetworkOrServerFailed(String msg);                //失敗
        public void onRequestFail(int error,String msg);                //自定義失敗
        public void onRequestSuccess();  //成功
    }

    /**
     * onRequestFail carries parse errors and transport errors alike.
     */
    static public interface OnTOPChatResponse
    {
        public void onRequestFail(String msg);                          //自定義失敗
        public void onRequestSuccess(ArrayList<ChatListData> chatListData);  //成功
    }


    public interface OnTOPChatNicknameResponse {
        void onRequestSuccess(ChatNicknameData data);

        void onRequestFail(String message);
    }

    public interface OnTOPSendChatResponse {
        void onRequestSuccess(ChatSendData data);

        void onRequestFail(String message);
    }

    /**
     * Sends one chat message. Its listener gets either a ChatSendData or an error message, never
     * both.
     */
    public static void setChatSend(String mac, String nickname, String channelId, String message, final OnTOPSendChatResponse listener) {
        // Each placeholder must match its replace() key exactly, "{dnickname}" included. An
        // unmatched key leaves literal braces in the URL.
        final String API_NAME = "chatSend/{mac}/{dnickname}/{channelId}/{message}";
        // free text is encoded so it stays a single path segment
        String API_COMMAND = API_NAME.replace("{mac}", mac).
                replace("{dnickname}", Uri.encode(nickname)).
                replace("{channelId}", channelId).
                replace("{message}", Uri.encode(message));
        String urlString = TOP_API_URL + API_COMMAND;
        // url() throws IllegalArgumentException on the caller's thread if the result is not a
        // valid http or https URL. That happens before any callback is set up.
        Request request = new Request.Builder().url(urlString).get().build();
        Call call = client.newCall(request);
        // enqueue returns at once; both callbacks below run later on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onRequestFail(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the main thread, because string() does blocking I/O
                // and the body can be read only once. The HTTP status is not checked, so error
                // responses are parsed the same way as successful ones.
                ResponseBody body = response.body();
                final String data = body != null ? body.string() : null;
                // The raw reply is logged only when debug mode is on.
                if (MyVariable.deBugMode) {
                    Logger.json(data);
                }
                // Parsing and the listener call run on the handler thread. data is captured as a
                // final local because the Runnable runs after this method returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing with JSONObject first means a reply that is not a JSON
                            // object, such as an array or plain text, throws JSONException and
                            // reaches onRequestFail instead of Gson.
                            JSONObject jsonObject = new JSONObject(data);
                            Gson gson = new Gson();
                            ChatSendData chatSendData = gson.fromJson(jsonObject.toString(), new TypeToken<ChatSendData>() {
                            }.getType());
                            if (listener != null) {
                                listener.onRequestSuccess(chatSendData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onRequestFail(e.getMessage());
                            }
                        } finally {
                            // The response is closed on the handler thread after the listener
                            // returns, whether parsing succeeded or failed.
                            response.close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the chat nickname for a device. Request flow, threading and error handling are the same
     * as in setChatSend.
     */
    public static void setChatNickname(String mac, String nickname, final OnTOPChatNicknameResponse listener) {
        final String API_NAME = "chatNickname/{mac}/{nickname}";
        // free text is encoded so it stays a single path segment
        String API_COMMAND = API_NAME.replace("{mac}", mac).
                replace("{nickname}", Uri.encode(nickname));
        String urlString = TOP_API_URL + API_COMMAND;
        Request request = new Request.Builder().url(urlString).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // Runs on the OkHttp worker thread, not through the handler.
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onRequestFail(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here before the thread hop because it can be consumed only
                // once.
                ResponseBody body = response.body();
                final String data = body != null ? body.string() : null;
                if (MyVariable.deBugMode) {
                    Logger.json(data);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A non-object reply throws JSONException here and goes to
                            // onRequestFail.
                            JSONObject jsonObject = new JSONObject(data);
                            Gson gson = new Gson();
                            ChatNicknameData chatNicknameData = gson.fromJson(jsonObject.toString(), new TypeToken<ChatNicknameData>() {
                            }.getType());
                            if (listener != null) {
                                listener.onRequestSuccess(chatNicknameData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onRequestFail(e.getMessage());
                            }
                        } finally {
                            // Closed after the listener runs, on both the success and the failure
                            // path.
                            response.close();
                        }
                    }
                });
            }
        });
    }

}
