package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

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

/**
 * API串接-此類別處理與後台的api溝通
 */
public class ApiConnection {
    private static String API_URL;

    private static OkHttpClient client;
    private static Handler handler;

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

}
