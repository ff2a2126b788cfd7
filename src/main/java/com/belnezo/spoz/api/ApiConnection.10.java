package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.ChatListData;
import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.SPOZCloudDetectRecordData;
import com.belnezo.spoz.data.SPOZDetectRecordData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request helpers that build multipart or GET calls to the SPOZ and TOP servers,
 * parse the JSON replies on the shared handler, and report results through callback interfaces.
 */
public class ApiConnection {

    /**
     * This is joined with paths that begin with '/', so it holds the base without a trailing
     * slash. It must be set before any SPOZ call.
     */
    static private String  API_URL;

    /**
     * This is joined with paths that have no leading '/', so it must end with '/'. It must be set
     * before any TOP call.
     */
    static private String  TOP_API_URL;

    /**
     * One client is shared by every request here, and it must be set before any method runs.
     */
    static private OkHttpClient client;
    /**
     * Every parsed reply is posted here, so listeners run on the thread of this handler's looper.
     */
    static private Handler handler;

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

}
