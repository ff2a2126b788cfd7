package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;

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

/**
 * Static helper for the app's HTTP API. Every call posts a multipart form and reports back through
 * a listener. Each callback runs through the shared handler, so listeners run on that handler's
 * thread, not on an OkHttp worker thread. API_URL, the client in use and handler must all be set
 * before any call, or the call fails with a NullPointerException.
 */
public class ApiConnection {
    private static String API_URL;
    private static OkHttpClient client;
    private static OkHttpClient client_10s;
    private static Handler handler;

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
}
