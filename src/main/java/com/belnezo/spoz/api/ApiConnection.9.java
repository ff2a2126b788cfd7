package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.SpozBeroreBillingData;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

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
 * All requests share the static client and deliver results through the static handler, so
 * listeners run on the handler's thread, except the one path noted in getAiOfflineCourse. handler,
 * client and API_URL are not assigned in this class and must be set before any method here is
 * called.
 */
public class ApiConnection {
    private static Handler handler;
    private static OkHttpClient client;

    private static String API_URL;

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
}
