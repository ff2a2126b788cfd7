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

}
