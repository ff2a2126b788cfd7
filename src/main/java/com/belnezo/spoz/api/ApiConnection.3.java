package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.ThirtyCommunityDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.TopicNameDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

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
 * Static wrappers around the SPOZ HTTP API. Each call posts a multipart form and reports exactly
 * one of three outcomes through its listener: success, a server-side rejection, or a network or
 * parse failure.
 */
public class ApiConnection {

    /**
     * API_URL, client, client2 and handler must be assigned before any request method runs,
     * because every method dereferences them without a check.
     */
    private static String API_URL;

    private static OkHttpClient client;

    private static OkHttpClient client2;

    /**
     * Results parsed in onResponse are delivered through this handler, so the listeners run on the
     * handler's thread and not on OkHttp's worker thread.
     */
    private static Handler handler;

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
}
