package com.belnezo.spoz.api;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.ChatListData;
import com.belnezo.spoz.data.ChatNicknameData;
import com.belnezo.spoz.data.ChatSendData;
import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.data.DetectionStatusData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.SPOZCloudDetectRecordData;
import com.belnezo.spoz.data.SPOZDetectRecordData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.library.MyVariable;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point for the server API; every request method builds a GET URL, sends it
 * asynchronously and reports back through its own listener interface. TOP_API_URL, handler and
 * client must all be assigned before any request method runs, or the call fails with a
 * NullPointerException.
 */
public class ApiConnection {
    /**
     * Command paths are appended with no leading slash, so this base must end with "/".
     */
    private static String TOP_API_URL;
    /**
     * Parsed results are posted here, so success and parse-failure callbacks run on this handler's
     * thread.
     */
    private static Handler handler;
    private static OkHttpClient client;

    public interface OnAddMemberInfoListener {
        void onRequestSuccess(String memberId, String spoz_balance, String spoz_status);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetGmailCanBuy {
        void onRequestSuccess(boolean canbuy);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetTOPMemberListener {
        void onRequestSuccess();

        void onRequestSuccessNewMember(String token);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetMemberListener {
        void onRequestSuccess(MemberData memberData);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetBilling_Contract {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetBilling_Contract {
        void onRequestSuccess();

        void onRequestRepeat(String message);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSPOZDetectRecordResponse {
        void onRequestSuccess(long yearSummary, ArrayList<SPOZCloudDetectRecordData> spozCloudDetectRecordDataArrayList);

        void onRequestFail(int errorCode, String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSPOZDetectResponse {
        void onRequestSuccess(SPOZDetectRecordData spozDetectRecordData);

        void onRequestFail(int errorCode, String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnLineActivityGroup {
        void onRequestSuccess(ArrayList<CompetitionGroupData> groupArraySetData);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGroupListener {
        void onRequestSuccess();

        void onNeedUpdate(ArrayList<GroupListData> groupArraySetData);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);

    }

    public interface OnFirstGroupListener {
        void onRequestSuccess(ArrayList<GroupListData> groupListDataArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnFirstGroupTeamListener {
        void onRequestSuccess(ArrayList<GroupTeamData> groupTeamDataArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);

    }

    public interface OnGetAppVersionListener {
        void isNewest();

        void needUpdate();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetApiVersionListener {
        void isNewest();

        void needUpdate();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetAiOfflineCourse {
        void onRequestSuccess(ArrayList<CoursePathCSVData> coursePathCSVDataArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetAiTrainingDay {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetAiOfflineCourse {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetAiTrainingDay {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetAllDownloadVideo {
        void onRequestSuccess(boolean haveMoreData, ArrayList<VideoData> videoDataArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnFirstDownloadVideoListener {
        void onRequestSuccess(ArrayList<VideoData> videoDataArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnDetectionStatus {
        void onRequestSuccess(DetectionStatusData detectionStatusData);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSpozTrainingRecordsListener {
        void onRequestSuccess(ArrayList<RankingDate> rankingArrayList, ArrayList<HistoryData> historyArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetWorkoutRecordListener {
        void onRequestSuccess(String memberId, String recordDate, String uuid);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetWorkoutRecordListener {
        void onRequestSuccess(ArrayList<HistoryData> historyArrayList, String date);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnReplyTimeListener {
        void onRequestSuccess(String reply, String time);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnReplyTimestampsListener {
        void onRequestSuccess(String workoutID, String replyTimestamps, ArrayList<MemberData> memberDataArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetFavouriteListener {
        void onRequestSuccess(Boolean getFavorite);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetFavouriteListener {
        void onRequestSuccess(Boolean isFavorite);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetMemberIsBuyListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetMemberIsBuyListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetIncomeTypeDetailListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetLevelDiscountListener {
        void onRequestSuccess(Object[] level);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetGroupBindListener {
        void onRequestSuccess(ArrayList<BLEGroupNameData> bleGroupNameDataArrayList, ArrayList<BLEGroupItemData> bleGroupItemDataArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetGroupBindListener {
        void onRequestSuccess(long groupId);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetBindAndUnbindListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetBindAndUnbindListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetAreaMemberListener {
        void onRequestSuccess(ArrayList<MemberData> memberDataArrayList, JSONArray areaCountsJSONArray);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetTopicAreaListener {
        void onRequestSuccess(ArrayList<TopicAreaDate> topicAreaDateArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetAreaLevelDiscountListener {
        void onRequestSuccess(Object[] level);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetAreaFavouriteListener {
        void onRequestSuccess(Boolean getFavorite);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetAreaFavouriteListener {
        void onRequestSuccess(Boolean isFavorite);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetAreaIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetAreaIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSetAreaWorkoutRecordListener {
        void onRequestSuccess(String memberId, String recordDate, String uuid);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetAreaWorkoutRecordListener {
        void onRequestSuccess(ArrayList<HistoryData> historyArrayList, String date);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    /**
     * Only success and failure are reported here; there is no separate network-failure callback.
     */
    public interface OnHealthPassport {
        void onRequestSuccess();

        void onRequestFail(String message);
    }

    /**
     * This listener reports an empty result through onNoData, separately from onFailure.
     */
    public interface OnGetMemberServiceListener {
        void onResponse(ArrayList<ExerciseServiceData> exerciseServiceDataArrayList);

        void onNoData();

        void onFailure();
    }

    public interface OnGetRecommendedCourses {
        void onRequestSuccess(boolean isUpdate, ArrayList<RecommendedCoursesData> recommendedCoursesDataArrayList);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetSystemTimeListener {
        void onCheckOK();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnTestConnectionListener {
        void onRequestSuccess(String string);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnUpdateReport {
        void onUpdateReport(boolean needUpdate);
    }

    public interface OnTOPPushResponse {
        void onRequestSuccess();

        void onRequestFail(int errorCode, String message);

        void onNetworkOrServerFailed(String message);
    }

    /**
     * These chat listeners have no onNetworkOrServerFailed, so transport errors and unparseable
     * replies both arrive through onRequestFail.
     */
    public interface OnTOPChatResponse {
        void onRequestSuccess(ArrayList<ChatListData> arrayList);

        void onRequestFail(String message);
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
