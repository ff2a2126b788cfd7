/*
 * Synchronizes locally stored app data (favourites, members, training history, video assets and
 * income points) with a remote service through ApiConnection, and decides which login rewards are
 * due. Each synchronize method first checks login and connectivity via getNetworkState, then reads
 * pending rows from a *DataDB helper and sends them through ApiConnection listeners. Those
 * listeners write the results back and report to a SynchronizeCallback with loadComplete or
 * onNetworkOrServerFailed. Static boolean flags, shared by all callers, act as re-entry locks for
 * the favourite, history and "Thirty" uploads. Video sync chains picture, feature and video
 * downloads, and the income methods read MemberIncome and IncomeTypeDetailData rows to test and
 * price each reward type.
 */
package com.belnezo.spoz.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.BaseUtils;
import util.TimeUtils;

/**
 * Every member is static, so each flag, counter and lock below is process-wide and shared by all
 * callers and threads that use this class; no instance is ever needed.
 */
public class ShareCommonAPI {
    public static String TAG = "ShareCommonAPI";

    /**
     * Batch size for training-record uploads. synchronizeMultiPlayerAreaHistory batches only when
     * more than this many records are pending, and uploadData sends at most this many per request,
     * so twelve pending records go out as 5, 5 and 2.
     */
    private static final int maxUploadCount =5;

    static ExecutorService mExecutor;
    /**
     * Failure counters; Task.run increments downloadFailed1 once for every failed picture download
     * it sees.
     */
    static int downloadFailed1,downloadFailed2,downloadFailed3;
    /**
     * Public so other classes can read these counters; synchronizeVideoData resets downloadTask to
     * 0 at the start of each run.
     */
    public static int downloadTask,downloadTask0,downloadTask1,downloadTask2;
    static Timer timer;
    static boolean videoPicTask;
    static boolean videofeatureTask;
    static boolean videoTask;
    /**
     * Broadcast action sent after training records upload. synchronizeThirtyCommunity attaches the
     * ranking list under "Ranking", while synchronizeAreaHistory and synchronizeHistory attach
     * "PreferencesVideoCode", "PreferencesRank" and "PreferencesInRanking".
     */
    public static final String ACTION = "com.belnezo.ACTION_TrainingFinish";
    /**
     * Re-entry lock for setCallUploadHistoryThirtyCommunityData. It is set before the history
     * upload starts and cleared by either callback, so a second call while one is in flight
     * returns without uploading anything.
     */
    public static boolean IsLockHistoryThirtyUpload=false;
    private static boolean InDownloadAllVideo =false;
    /**
     * Lock for synchronizeHistory. It is consulted only when Global.IsTOP or Global.IsOTT is true,
     * and it is set and then cleared around the loop that issues the record requests.
     */
    private static boolean IsLockSynchronizeHistory=false;
    /**
     * One lock shared by synchronizeCommunityFavourite and synchronizeFavourite, so a run of
     * either can block the other. The community version always checks it; the personal version
     * checks it only when Global.IsTOP or Global.IsOTT is true.
     */
    private static boolean IsLockSynchronizeFavourite =false;

    /**
     * Every synchronize method and income check routes its connectivity test through here. When
     * Global.IsTOP is true the result is forced to true whatever BaseUtils reports, so those paths
     * go ahead and surface failures through the API listeners instead of skipping up front.
     */
    public static boolean getNetworkState(Context context)
    {
        boolean isNetworkAvailable= BaseUtils.isNetworkAvailable(context);
        if (Global.IsTOP==true)
        {
            isNetworkAvailable=true;
        }
        return isNetworkAvailable;
    }

    /**
     * Completion contract shared by every synchronize method. loadComplete means the work ended,
     * including cases skipped as not needed; onNetworkOrServerFailed means no connectivity or a
     * failed request. Paths that issue one request per row may invoke these callbacks more than
     * once.
     */
    public interface SynchronizeCallback {
        void loadComplete();

        void onNetworkOrServerFailed();
    }

    /**
     * Pushes this account's favourites whose ins_upload is "0" to the community endpoint, one
     * request per row, then requests the full favourite list from the server. It returns false
     * after onNetworkOrServerFailed when not logged in or offline. It returns true once requests
     * are issued, or at once when the lock is held. After an exception it still refreshes the list
     * and calls loadComplete, then returns false.
     */
    public static boolean synchronizeCommunityFavourite(Context context, SynchronizeCallback mCallback) {
        try {
            LoginDataDB myLoginDataDB = new LoginDataDB(context);
            if (!myLoginDataDB.isLogin() || !getNetworkState(context)) {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "沒網路或是訪客 我的最愛不同步！");
                }
                mCallback.onNetworkOrServerFailed();
                return false;
            }

            String areaMemberID = myLoginDataDB.getData().getAccount_Encode();
            // When another favourite sync holds the lock, this returns true without invoking
            // either callback, so a caller waiting on mCallback hears nothing from this call.
            if(IsLockSynchronizeFavourite)
            {
                return true;
            }
            IsLockSynchronizeFavourite =true;

            //社區
            FavoriteDataDB favoriteDataDB = new FavoriteDataDB(context);
            // Only rows of the logged-in account (matched by its encoded account) whose ins_upload
            // is "0" are selected for upload.
            ArrayList<FavouriteData> favouriteDataArrayList = favoriteDataDB.getDataWhere("account=? AND ins_upload=?", new String[]{areaMemberID, "0"});

            int favouriteDataSize = favouriteDataArrayList.size();
            int count = 0;
            for (FavouriteData myData : favouriteDataArrayList) {
                // Each pending row is re-stamped as an "add" carrying the current time, formatted
                // by FavouriteData.DATE_TIME_FORMAT, before it is sent. This overwrites whatever
                // add time the row held.
                myData.setAddOrDel("add");
                myData.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
                ApiConnection.setAreaFavourite(context, myData, new ApiConnection.OnSetAreaFavouriteListener() {
                    @Override
                    public void onRequestSuccess(Boolean bResult) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "上傳我的最愛成功");
                        }

                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorMsg) {
                        if (MyVariable.deBugMode) {
                            Log.d("測試0901", "onNetworkOrServerFailed_15" + errorMsg);
                        }

                        // A network failure on any row is relayed to the caller, so with several
                        // failing rows onNetworkOrServerFailed can fire several times;
                        // onRequestFail is ignored.
                        mCallback.onNetworkOrServerFailed();
                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                    }
                });

                // count is pre-incremented, so this test holds only on the last row. With three
                // rows it sees 1, 2 and 3, and requests the list after the third upload has been
                // issued.
                if (favouriteDataSize == ++count) {
                    ApiConnection.getAreaFavourite(context, new ApiConnection.OnGetAreaFavouriteListener() {
                        @Override
                        public void onRequestSuccess(Boolean bResult) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "判斷是否該社區的全部我的最愛都已上傳 成功!");
                            }

                        }

                        @Override
                        public void onNetworkOrServerFailed(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d("測試0901", "onNetworkOrServerFailed_16" + errorMsg);
                            }

                            mCallback.onNetworkOrServerFailed();
                        }

                        @Override
                        public void onRequestFail(String errorMsg) {
                        }
                    });
                }

            }
            // The lock is released here, right after the loop, whether or not the listeners have
            // answered yet.
            IsLockSynchronizeFavourite =false;
            // After a full loop count equals the list size, so this fetch runs on every path that
            // does not throw. For an empty list (0 == 0) it is the only request. Success or a
            // request failure refreshes MyVariable.NowActivity's favourite list and completes the
            // caller.
            if (favouriteDataSize == count) {
                ApiConnection.getAreaFavourite(context, new ApiConnection.OnGetAreaFavouriteListener() {
                    @Override
                    public void onRequestSuccess(Boolean bResult) {
                        MyVariable.NowActivity.setUpdateFavoriteList();
                        mCallback.loadComplete();
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "判斷是社區帳號我的最愛都已上傳 成功!");
                        }

                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                        MyVariable.NowActivity.setUpdateFavoriteList();
                        mCallback.loadComplete();
                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorMsg) {
                        if (MyVariable.deBugMode) {
                            Log.d("測試0901", "onNetworkOrServerFailed_17" + errorMsg);
                        }

                        mCallback.onNetworkOrServerFailed();
                    }
                });

            }
            return true;
        } catch (Exception e) {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "我的最愛同步失敗" + e.toString());
            }

            IsLockSynchronizeFavourite =false;
            MyVariable.NowActivity.setUpdateFavoriteList();
            mCallback.loadComplete();
        }
        return false;
    }

    /**
     * Personal counterpart of synchronizeCommunityFavourite, using setFavourite and getFavourite
     * instead of the area endpoints. The checks and flow are the same, except the shared lock is
     * honoured only when Global.IsTOP or Global.IsOTT is true. Otherwise a call goes ahead even
     * while the lock is held, and sets and clears it itself.
     */
    public static boolean synchronizeFavourite(Context context, SynchronizeCallback mCallback) {
        try {
            LoginDataDB myLoginDataDB = new LoginDataDB(context);
            if (!myLoginDataDB.isLogin() || !getNetworkState(context)) {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "沒網路或是訪客 我的最愛不同步！");
                }

                mCallback.onNetworkOrServerFailed();
                return false;
            }

            String areaMemberID = myLoginDataDB.getData().getAccount_Encode();
            if(Global.IsTOP==true||Global.IsOTT) {
                if(IsLockSynchronizeFavourite)
                {
                    return true;
                }
            }


            IsLockSynchronizeFavourite =true;
            FavoriteDataDB favoriteDataDB = new FavoriteDataDB(context);
            ArrayList<FavouriteData> favouriteDataArrayList = favoriteDataDB.getDataWhere("account=? AND ins_upload=?", new String[]{areaMemberID, "0"});

            int favouriteDataSize = favouriteDataArrayList.size();
            int count = 0;
            for (FavouriteData myData : favouriteDataArrayList) {
                myData.setAddOrDel("add");
                myData.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
                ApiConnection.setFavourite(context, myData, new ApiConnection.OnSetFavouriteListener() {

                    @Override
                    public void onRequestSuccess(Boolean bResult) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "個人版 上傳我的最愛成功");
                        }

                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorMsg) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "個人版 上傳我的最愛 onNetworkOrServerFailed msg=" + errorMsg);
                        }

                        mCallback.onNetworkOrServerFailed();
                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "個人版 上傳我的最愛 onRequestFail msg=" + errorMsg);
                        }
                    }
                });

                // Same last-row test as the community version: with two pending rows count reaches
                // 2 on the second pass, and getFavourite is requested then, before the after-loop
                // fetch below.
                if (favouriteDataSize == ++count) {
                    ApiConnection.getFavourite(context, new ApiConnection.OnGetFavouriteListener() {
                        @Override
                        public void onRequestSuccess(Boolean bResult) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "判斷個人版全部我的最愛都已上傳 成功!");
                            }

                        }

                        @Override
                        public void onNetworkOrServerFailed(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "判斷個人版全部我的最愛都已上傳 onNetworkOrServerFailed msg=" + errorMsg);
                            }

                            mCallback.onNetworkOrServerFailed();
                        }

                        @Override
                        public void onRequestFail(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "判斷個人版全部我的最愛都已上傳 onRequestFail msg=" + errorMsg);
                            }
                        }
                    });
                }

            }
            IsLockSynchronizeFavourite =false;
            // Runs for every list size, including zero. Success or a request failure refreshes the
            // favourite list and completes the caller, while a network failure reports
            // onNetworkOrServerFailed without refreshing the list.
            if (favouriteDataSize == count) {
                ApiConnection.getFavourite(context, new ApiConnection.OnGetFavouriteListener() {
                    @Override
                    public void onRequestSuccess(Boolean bResult) {
                        MyVariable.NowActivity.setUpdateFavoriteList();
                        mCallback.loadComplete();
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "判斷是個人版帳號我的最愛都已上傳 成功!");
                        }

                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                        MyVariable.NowActivity.setUpdateFavoriteList();
                        mCallback.loadComplete();
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "判斷是個人版帳號我的最愛都已上傳 onRequestFail msg=" + errorMsg);
                        }
                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorMsg) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "判斷是個人版帳號我的最愛都已上傳 onNetworkOrServerFailed msg=" + errorMsg);
                        }

                        mCallback.onNetworkOrServerFailed();
                    }
                });

            }
            return true;
        } catch (Exception e) {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "我的最愛同步失敗" + e.toString());
            }

            IsLockSynchronizeFavourite =false;
            MyVariable.NowActivity.setUpdateFavoriteList();
            mCallback.loadComplete();
        }

        return false;
    }

    /**
     * Uploads locally created members (ins_upload not "1"). Only when none are pending does it ask
     * the server for member data, and then only if the reply's timestamp changed. When members are
     * pending, the caller gets loadComplete straight away, so the server pull happens on a later
     * call once nothing is pending. Offline reports onNetworkOrServerFailed.
     */
    public static void synchronizeAreaMember(Context mContext, SynchronizeCallback mCallback) {
        if (getNetworkState(mContext))
        {
            MemberDataDB memberDataDB=new MemberDataDB(mContext);
            ArrayList<MemberData> memberDataList = memberDataDB.getDatasWhere("ins_upload != ?", new String[]{"1"});
            int count =0;
            for (MemberData data : memberDataList) {
                if (MyVariable.deBugMode) {
                    Log.d("測試1213", "synchronizeAreaMember data="+data.getName_Decode()+" isCurrent=" +data.getCurrent());
                }
                // On success the member row receives the server account and member code and is
                // marked ins_upload "1", then made the current member. It opens its own
                // MemberDataDB because the outer helper is closed once the loop ends. Failures
                // only log and leave the row unchanged.
                ApiConnection.addMemberInfo(mContext, data, new ApiConnection.OnAddMemberInfoListener() {
                    @Override
                    public void onRequestSuccess(String account,String memberCode,String ProfileUrl) {

                        //成功後這次使用者為current
                        data.setAdd(false);
                        MemberDataDB memberDataDB=new MemberDataDB(mContext);
                        data.setAccount(account);
                        data.setMemberCode(memberCode);
                        data.setInsUpload("1");
                        memberDataDB.updateDataByID(data);
                        memberDataDB.setCurrent(data);
                        memberDataDB.close();

                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorMsg) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "上傳使用者資料失敗" + errorMsg);
                        }

                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "上傳使用者資料失敗" + errorMsg);
                        }
                    }
                });
                // count counts requests issued, not successes, so even a failing upload routes
                // this call to the immediate loadComplete branch below.
                count++;
            }
            memberDataDB.close();

            // Zero pending members is the only case that checks the server for newer member data.
            if(count==0)
            {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "會員資料上傳完成");
                }
                LoginDataDB myLoginDataDB = new LoginDataDB(mContext);
                if (myLoginDataDB.isLogin()) {
                    LoginData myLoginData = myLoginDataDB.getData();
                    String currentTimeStamp =myLoginData.getTimeStamp();
                    String areaMemberID =myLoginData.getAccount_Encode();
                    // The stored login timestamp is sent with the account, and the reply's
                    // timestamp decides whether anything is written locally.
                    ApiConnection.getReplyTimestamps(areaMemberID,currentTimeStamp,new ApiConnection.OnReplyTimestampsListener() {
                        @Override
                        public void onRequestSuccess(String timeStamp, String account, ArrayList<MemberData> replyTimestampsArrayList) {
                            // An unchanged timestamp, or a reply timestamp of "0", means nothing
                            // new, so nothing is written. Otherwise, with for example stored "100"
                            // and reply "120", the login row takes "120", the returned members are
                            // inserted and a default current member is chosen. A null member list
                            // leaves the stored timestamp as it was.
                            if (currentTimeStamp.equals(timeStamp) || timeStamp.equals("0")) {
                                mCallback.loadComplete();
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "synchronizeAreaMember 會員資料Timestamp已存在不用再次寫入");
                                }
                            } else {
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "原有timeStamp=" + currentTimeStamp + " 新的timeStamp=" + timeStamp + " 更新使用者資料!");
                                }
                                MemberDataDB memberDataDB=new MemberDataDB(mContext);
                                if (replyTimestampsArrayList != null) {
                                    myLoginDataDB.upDateTimeStamp(timeStamp);
                                    memberDataDB.insertMultipleData(replyTimestampsArrayList);
                                    //here need to set current
                                    memberDataDB.setDefultCurrent();
                                }
                                myLoginDataDB.close();
                                memberDataDB.close();
                                mCallback.loadComplete();
                            }
                        }

                        @Override
                        public void onRequestFail(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "getReplyTime 同步社區onRequestFail");
                            }
                            mCallback.loadComplete();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "getReplyTime 同步社區onNetworkOrServerFailed");
                            }
                            mCallback.loadComplete();
                        }
                    });
                }
                else {
                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "尚未登入!");
                    }
                    mCallback.loadComplete();
                }
            }
            else {
                mCallback.loadComplete();
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "不需同步社區");
                }
            }
        }
        else {
            mCallback.onNetworkOrServerFailed();
            if (MyVariable.deBugMode) {
                Log.d(TAG, "沒網路 不需同步社區！");
            }
        }
    }

    /**
     * Fetches video metadata of one videoType changed since lastUpdateTime, then chains the asset
     * downloads: pictures, body features and, where applicable, video files. The group timestamp
     * goes to GroupVideoTimestampDataDB and Config only when the last stage of the chosen chain
     * completes, so an interrupted chain does not advance it. Being offline, or any stage failure,
     * reports onNetworkOrServerFailed, while onRequestFail counts as complete.
     */
    public static void synchronizeVideoData(Context context, String videoType, String lastUpdateTime, Timer myTimer, SynchronizeCallback mCallback) {

        Executors.newCachedThreadPool();
        // Resets the shared downloadTask counter for this run.
        downloadTask = 0;

        if (getNetworkState(context)) {
            if (MyVariable.deBugMode) {
                Log.d("synchronizeVideoData", "20250105 API3.7 synchronizeVideoData network ok");
            }
            ApiConnection.getDownloadVideo(videoType, lastUpdateTime, new ApiConnection.OnFirstDownloadVideoListener() {

                @Override
                public void onRequestSuccess(ArrayList<VideoData> videoDataList) {

                    if (MyVariable.deBugMode) {
                        Log.d("synchronizeVideoData", "20250105 API3.7 synchronizeVideoData onRequestSuccess");
                    }

                    VideoDataDB videoDataDB = new VideoDataDB(context);
                    GroupListDataDB myGroupListDataDB=new GroupListDataDB(context);
                    // The timestamp stored at the end is read before any download starts, from the
                    // group list for this type and BaseApplication.song_language. It must be a
                    // numeric string, because Integer.valueOf throws otherwise and no catch
                    // surrounds this listener.
                    int maxTimestamp =Integer.valueOf(myGroupListDataDB.getVideoTimesTamp(videoType,BaseApplication.song_language));

                    myGroupListDataDB.close();
                    // A null list means the server reported no changed metadata, so this branch
                    // only repairs local assets for videos already stored.
                    if (videoDataList == null) {
                        //如果沒資料 需要下載圖片 要抓的是每個影片的圖片
                        if (MyVariable.deBugMode) {
                            Log.d("synchronizeVideoData", "20250105 list==null API3.7沒有資料");
                        }
                        ArrayList<VideoData> videoDataList1 = videoDataDB.getDatasWhere("video_type=?", new String[]{videoType});
                        if (MyVariable.deBugMode) {
                            Log.d("synchronizeVideoData", "videoDataList size =" + videoDataList1.size());
                        }
                        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(context);
                        for (VideoData data : videoDataList1) {

                            // checkFeatureDataExist is called with "1" for every stored video of
                            // this type before any download begins.
                            videoFeatureDB.checkFeatureDataExist(data.getVideoCode(),"1");

                        }
                        videoFeatureDB.close();

                        // When neither Global.IsTOP nor Global.IsOTT is set, missing thumbnails
                        // are re-downloaded and then the video files. Otherwise the else branch
                        // fetches pictures and body features only.
                        if (!Global.IsTOP && !Global.IsOTT) {
                            if (MyVariable.deBugMode) {
                                Log.d("synchronizeVideoData", "20250105 list!=null");
                            }
                            // 圖片檔讀不到時重新下載該影片圖片
                            for (VideoData data : videoDataDB.getDatasWhere("video_type=?", new String[]{videoType})) {
                                // A thumbnail counts as missing when BitmapFactory cannot decode
                                // <savePath>/<pk>.png, whether the file is absent or unreadable.
                                // Only those videos get their picture downloaded again.
                                if (BitmapFactory.decodeFile(videoDataDB.getSavePath() + "/" + data.getPk() + ".png") == null) {
                                    videoDataDB.downloadSpecifyPic(data);
                                }
                            }
                            // networkResponseTime is set to 0 immediately before the threshold
                            // test, so with 0 the test < 350 holds and the side-by-side download
                            // runs.
                            Global.networkResponseTime=0;
                            //比較網路是否給力 給力就並列下載
                            if (Global.networkResponseTime < 350) {
                                if (MyVariable.deBugMode) {
                                    Log.d("synchronizeVideoData", "20250105 網路給力 Global.networkResponseTime < 350");
                                }

                                // On completion the precomputed maxTimestamp is stored per type in
                                // GroupVideoTimestampDataDB and as the global last-update value in
                                // Config. The download handle and database are then closed before
                                // the caller hears loadComplete.
                                videoDataDB.downloadAllVideoSideBySide(myTimer, videoType, new VideoDataDB.DownloadCallback() {

                                    @Override
                                    public void loadComplete() {
                                        Log.d("synchronizeVideoData", "20250105 網路給力 downloadAllVideo 完成, videoType: " + videoType);
                                        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(context);
                                        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250106 網路給力 loadComplete count=" + videoType);
                                        }

                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250106 網路給力 videoType=" + videoType);
                                        }

                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250106 網路給力 maxTimestamp=" + maxTimestamp);
                                        }
                                        groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                        groupVideoTimestampData.setVideoType(videoType);
                                        groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                                        Config.getInstance(context).setAllVideoLastUpdateTimesTamp(maxTimestamp);
                                        groupVideoTimestampDataDB.close();
                                        videoDataDB.closeDownload();
                                        videoDataDB.close();
                                        mCallback.loadComplete();

                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250105 網路給力 OnComplete");
                                        }
                                    }

                                    // Failure closes the download handle and the database without
                                    // storing any timestamp, so the stored value stays as before.
                                    @Override
                                    public void onDownloadFailed() {
                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250105  網路給力 onNetworkOrServerFailed_22");
                                        }

                                        if (MyVariable.deBugMode) {
                                            Log.e("synchronizeVideoData", "20250105  網路給力 並列下載失敗");
                                        }

                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250105  網路給力 downloadAllVideo 失敗1, videoType: " + videoType);
                                        }

                                        videoDataDB.closeDownload();
                                        videoDataDB.close();
                                        mCallback.onNetworkOrServerFailed();
                                    }

                                    @Override
                                    public void loadProgress(int progress) {
                                    }
                                });
                            } else {
                                // Sequential download with the same completion and failure
                                // handling as the side-by-side branch; only the download strategy
                                // differs.
                                videoDataDB.downloadAllVideoSequential(myTimer, videoType, new VideoDataDB.DownloadCallback() {

                                    @Override
                                    public void loadComplete() {
                                        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(context);
                                        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250106 網路不給力 count=" + videoType);
                                        }

                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250106 網路不給力 videoType=" + videoType);
                                        }

                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250106 網路不給力 maxTimestamp=" + maxTimestamp);
                                        }
                                        groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                        groupVideoTimestampData.setVideoType(videoType);
                                        groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                                        Config.getInstance(context).setAllVideoLastUpdateTimesTamp(maxTimestamp);
                                        groupVideoTimestampDataDB.close();
                                        videoDataDB.closeDownload();
                                        videoDataDB.close();
                                        mCallback.loadComplete();
                                    }

                                    @Override
                                    public void onDownloadFailed() {
                                        if (MyVariable.deBugMode) {
                                            Log.d("synchronizeVideoData", "20250105 網路不給力 onNetworkOrServerFailed_23");
                                        }

                                        if (MyVariable.deBugMode) {
                                            Log.e("synchronizeVideoData", "20250105 網路不給力 序列下載失敗");
                                        }

                                        videoDataDB.closeDownload();
                                        videoDataDB.close();
                                        mCallback.onNetworkOrServerFailed();
                                    }

                                    @Override
                                    public void loadProgress(int progress) {
                                    }
                                });
                            }
                        } else {
                            // Pictures come first and body features second; a picture failure
                            // reports to the caller and stops the chain before any feature
                            // download starts.
                            videoDataDB.downloadAllVideoTypePic1(myTimer, videoType, new VideoDataDB.DownloadCallback() {
                                @Override
                                public void onDownloadFailed() {

                                    if (MyVariable.deBugMode) {
                                        Log.d("測試0901", "onNetworkOrServerFailed_21");
                                    }

                                    mCallback.onNetworkOrServerFailed();
                                }
                                @Override
                                public void loadComplete() {
                                    if (MyVariable.deBugMode) {
                                        Log.d("videoAPI", "downloadAllVideoPic 完成");
                                    }
                                    //影片特徵都要下載
                                    VideoFeatureDB videoFeatureDB = new VideoFeatureDB(context);
                                    videoFeatureDB.downloadAllVideoBodyFeature(myTimer, videoType, new VideoFeatureDB.DownloadCallback() {
                                        @Override
                                        public void onDownloadFailed() {
                                            if (MyVariable.deBugMode) {
                                                Log.d("測試0901", "onNetworkOrServerFailed_20");
                                            }
                                            if (MyVariable.deBugMode) {
                                                Log.d("videoAPI", "downloadAllVideo 失敗2");
                                            }

                                            videoDataDB.close();
                                            mCallback.onNetworkOrServerFailed();
                                        }

                                        @Override
                                        public void loadComplete(int count) {
                                            if (MyVariable.deBugMode) {
                                                Log.d("videoAPI", "downloadAllVideoFeature 完成");
                                            }
                                            // Feature completion stores the timestamp and
                                            // completes the caller only when count is 1000; for
                                            // any other count this path ends without calling
                                            // mCallback. The finally closes both databases even if
                                            // storing the timestamp throws.
                                            if (count == 1000) {
                                                GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(context);
                                                GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                if (MyVariable.deBugMode) {
                                                    Log.d("測試0212", "20250106 count=" + videoType);
                                                }
                                                if (MyVariable.deBugMode) {
                                                    Log.d("測試0212", "20250106 videoType=" + videoType);
                                                }
                                                if (MyVariable.deBugMode) {
                                                    Log.d("測試0212", "20250106 maxTimestamp=" + maxTimestamp);
                                                }
                                                try {
                                                    groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                                    groupVideoTimestampData.setVideoType(videoType);
                                                    groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                                                    groupVideoTimestampDataDB.close();
                                                    Config.getInstance(context).setAllVideoLastUpdateTimesTamp(maxTimestamp);
                                                } finally {
                                                    videoFeatureDB.close();
                                                    videoDataDB.close();
                                                }
                                                mCallback.loadComplete();

                                            }
                                        }
                                    });
                                }
                                @Override
                                public void loadProgress(int progress) {
                                }
                            });
                        }

                    } else {

                        // A non-empty reply means new or changed metadata: it is stored first, and
                        // assets are downloaded only after that.
                        if (MyVariable.deBugMode) {
                            Log.d("synchronizeVideoData", "20250105 API3.7有資料 list size = " + videoDataList.size());
                        }


                        // Only a successful insert starts the pictures → features → videos chain;
                        // a failed insert closes the database and reports onNetworkOrServerFailed.
                        if (videoDataDB.insertMultipleData(videoDataList)) {
                            if (MyVariable.deBugMode) {
                                Log.d("synchronizeVideoData", "20250105 videoDataDB.insertMultipleData 成功 ");
                            }

                                videoDataDB.downloadAllVideoTypePic1(myTimer, videoType, new VideoDataDB.DownloadCallback() {

                                    @Override
                                    public void loadComplete() {

                                        if (MyVariable.deBugMode) {
                                            Log.d("loadComplete", "20250105 downloadAllVideoPic 完成");
                                        }

                                        //影片特徵都要下載
                                        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(context);
                                        videoFeatureDB.downloadAllVideoBodyFeature(myTimer, videoType, new VideoFeatureDB.DownloadCallback() {
                                            @Override
                                            public void onDownloadFailed() {
                                                if (MyVariable.deBugMode) {
                                                    Log.d("測試0901", "onNetworkOrServerFailed_26");
                                                }

                                                if (MyVariable.deBugMode) {
                                                    Log.d("videoAPI", "downloadAllVideo 失敗2");
                                                }

                                                mCallback.onNetworkOrServerFailed();
                                            }

                                            @Override
                                            public void loadComplete(int count) {
                                                if (MyVariable.deBugMode) {
                                                    Log.d("loadComplete", "20250105 downloadAllVideoFeature 完成");
                                                }

                                                // After the features stage, feature existence is
                                                // checked for every stored video of the type,
                                                // including the rows just inserted.
                                                ArrayList<VideoData> videoDataList1 = videoDataDB.getDatasWhere("video_type=?", new String[]{videoType});
                                                for (VideoData data : videoDataList1) {

                                                    videoFeatureDB.checkFeatureDataExist(data.getVideoCode(),"1");

                                                }
                                                videoFeatureDB.close();

                                                // Same 1000 gate as the no-data path. TOP or OTT
                                                // store the timestamp here straight away; the other
                                                // case first downloads the video files and stores
                                                // the timestamp when that download completes.
                                                if (count == 1000) {

                                                    if (Global.IsTOP== true||  Global.IsOTT) {
                                                        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(context);
                                                        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0212", "count=" + videoType);
                                                        }

                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0212", "videoType=" + videoType);
                                                        }

                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0212", "maxTimestamp=" + maxTimestamp);
                                                        }
                                                        groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                                        groupVideoTimestampData.setVideoType(videoType);
                                                        groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                                                        groupVideoTimestampDataDB.close();
                                                        Config.getInstance(context).setAllVideoLastUpdateTimesTamp(maxTimestamp);
                                                        videoDataDB.close();
                                                        mCallback.loadComplete();
                                                    }else {
                                                        // As in the no-data path, zeroing
                                                        // networkResponseTime just before the test makes the
                                                        // side-by-side download the branch that runs.
                                                        Global.networkResponseTime=0;
                                                        //比較網路是否給力 給力就並列下載
                                                        if (Global.networkResponseTime < 350) {
                                                            if (MyVariable.deBugMode) {
                                                                Log.d("VideoDownload", "20250105 並列下載");
                                                            }

                                                            // Completion stores maxTimestamp per type and in
                                                            // Config, closes the database and completes the
                                                            // caller; failure closes the download handle and
                                                            // database and reports onNetworkOrServerFailed.
                                                            videoDataDB.downloadAllVideoSideBySide(myTimer, videoType, new VideoDataDB.DownloadCallback() {


                                                                @Override
                                                                public void loadComplete() {
                                                                    Log.d("VideoSideBySide", "20250105 downloadAllVideoSideBySide 完成, videoType: "+videoType);
                                                                    GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(context);
                                                                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("VideoSideBySide", "20250105 count=" + videoType);
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("VideoSideBySide", "20250105 videoType=" + videoType);
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("VideoSideBySide", "20250105 maxTimestamp=" + maxTimestamp);
                                                                    }
                                                                    groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                                                    groupVideoTimestampData.setVideoType(videoType);
                                                                    groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                                                                    Config.getInstance(context).setAllVideoLastUpdateTimesTamp(maxTimestamp);
                                                                    groupVideoTimestampDataDB.close();

                                                                    videoDataDB.close();

                                                                    mCallback.loadComplete();

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("VideoSideBySide", "OnComplete");
                                                                    }

                                                                }

                                                                @Override
                                                                public void onDownloadFailed() {

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("VideoSideBySide", "20250105 onNetworkOrServerFailed_24");
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("VideoSideBySide", "20250105 downloadAllVideoSideBySide 失敗1, videoType: "+videoType);
                                                                    }

                                                                    videoDataDB.closeDownload();
                                                                    videoDataDB.close();
                                                                    mCallback.onNetworkOrServerFailed();
                                                                }

                                                                @Override
                                                                public void loadProgress(int progress) {
                                                                }
                                                            });
                                                        }
                                                        else {

                                                            Log.d("VideoDownload", "循序下載");

                                                            videoDataDB.downloadAllVideoSequential(myTimer, videoType, new VideoDataDB.DownloadCallback() {


                                                                @Override
                                                                public void loadComplete() {
                                                                    GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(context);
                                                                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "count=" + videoType);
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "videoType=" + videoType);
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "maxTimestamp=" + maxTimestamp);
                                                                    }
                                                                    groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                                                    groupVideoTimestampData.setVideoType(videoType);
                                                                    groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                                                                    Config.getInstance(context).setAllVideoLastUpdateTimesTamp(maxTimestamp);
                                                                    groupVideoTimestampDataDB.close();
                                                                    videoDataDB.close();
                                                                    mCallback.loadComplete();
                                                                }

                                                                @Override
                                                                public void onDownloadFailed() {

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0901", "onNetworkOrServerFailed_25");
                                                                    }

                                                                    videoDataDB.close();
                                                                    mCallback.onNetworkOrServerFailed();
                                                                }

                                                                @Override
                                                                public void loadProgress(int progress) {
                                                                }
                                                            });

                                                        }

                                                    }

                                                }
                                            }
                                        });

                                    }

                                    // A picture-stage failure stops the chain before features and
                                    // videos. The metadata already inserted stays in the database,
                                    // while the timestamp is left unchanged.
                                    @Override
                                    public void onDownloadFailed() {
                                        if (MyVariable.deBugMode) {
                                            Log.d("測試0901", "onNetworkOrServerFailed_27");
                                        }

                                        if (MyVariable.deBugMode) {
                                            Log.d("videoAPI", "downloadAllVideo 失敗3");
                                        }

                                        mCallback.onNetworkOrServerFailed();
                                    }

                                    @Override
                                    public void loadProgress(int progress) {
                                    }
                                });
                        } else {
                            videoDataDB.close();
                            mCallback.onNetworkOrServerFailed();
                        }

                    }
                }

                // A rejected metadata request is reported to the caller as loadComplete rather
                // than as a failure.
                @Override
                public void onRequestFail(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試synchronizeGroupTeam", "onRequestFail=" + errorMsg);
                    }
                    mCallback.loadComplete();

                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0901", "onNetworkOrServerFailed_28" + errorMsg);
                    }

                    if (MyVariable.deBugMode) {
                        Log.d("測試synchronizeGroupTeam", "onNetworkOrServerFailed=" + errorMsg);
                    }

                    mCallback.onNetworkOrServerFailed();
                }

            });
        } else {
            if (MyVariable.deBugMode) {
                Log.d("測試0901", "onNetworkOrServerFailed_29");
            }

            mCallback.onNetworkOrServerFailed();
        }
    }

    /**
     * Fire-and-forget wrapper: runs synchronizeThirtyCommunity for one training code with a
     * callback that ignores both outcomes.
     */
    public static void setCallUploadThirtyCommunityData(Context context, long resultCode)
    {
        synchronizeThirtyCommunity(context, resultCode,new SynchronizeCallback() {
            @Override
            public void loadComplete() {
            }

            @Override
            public void onNetworkOrServerFailed() {
            }
        });
    }

    /**
     * Uploads the not-yet-uploaded history rows of one training session (training_code equal to
     * resultCode) in a single request. It also starts a thread that uploads sports points for the
     * same rows. Success marks the rows handed back uploaded and broadcasts ACTION with the
     * ranking list, but does not call mCallback. The method always returns true, and when offline
     * it does nothing and calls no callback.
     */
    public static boolean synchronizeThirtyCommunity(Context mContext,long resultCode, SynchronizeCallback mCallback) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "20240818 synchronizeThirtyCommunity");
        }

        if (getNetworkState(mContext)) {

            //紀錄
            HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
            // The helper is closed right after the query because the success listener opens its
            // own HistoryDataDB to write the upload flags.
            ArrayList<HistoryData> historyDataArrayList = historyDataDB.getDataWhere("training_code=? and upload =?", new String[]{String.valueOf(resultCode), "0"});
            historyDataDB.close();

            if (MyVariable.deBugMode) {
                Log.d(TAG, "20240818 check trainTime=" + resultCode);
            }

            if (MyVariable.deBugMode) {
                Log.d(TAG, "20240818 historyDataArrayList size=" + historyDataArrayList.size());
            }

            if (MyVariable.deBugMode) {
                Log.d("20220420", "30人資料上傳");
            }



            ApiConnection.setSpozTrainingRecords(mContext, historyDataArrayList, new ApiConnection.OnSpozTrainingRecordsListener() {
                @Override
                public void onRequestSuccess(ArrayList<RankingDate> rankingDateArrayList, ArrayList<HistoryData> historyDataArrayList) {
                    HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                        try {
                            // The loop walks the list handed to this listener and sets upload to
                            // true on each of its rows. The finally closes the helper even if an
                            // update throws.
                            for (HistoryData data : historyDataArrayList) {
                                if (MyVariable.deBugMode) {
                                    Log.d("20220420", "30人資料上傳後更新欄位");
                                }

                                data.setUpload(true);
                                historyDataDB.updateUploadState(data);
                            }
                        }finally {
                            historyDataDB.close();
                        }

                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "上傳鍛鍊紀錄成功");
                        }

                        // Receivers registered for ACTION get the server's ranking list under the
                        // "Ranking" extra.
                        Intent intent = new Intent();
                        intent.setAction(ACTION);
                        intent.putExtra("Ranking",rankingDateArrayList);
                        mContext.sendBroadcast(intent);
                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "0408 onNetworkOrServerFailed" + errorMsg);
                    }

                    mCallback.onNetworkOrServerFailed();
                }

                @Override
                public void onRequestFail(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "0408 鍛鍊紀錄onRequestFail" + errorMsg);
                    }

                    mCallback.onNetworkOrServerFailed();
                }
            });
            // The points thread starts whatever the records request returns, works from the same
            // list and paces its own requests; it needs no network check of its own beyond the one
            // above.
            new Thread(new uploadPoints(mContext, historyDataArrayList)).start();
        }
        return true;
    }

    /**
     * Synchronous form of uploadPoints.run: each history row with non-zero score and calories
     * yields one "sports" income for its member, worth sportsScore × sportsMultiple × the row's
     * score. With no sports config both factors are 1. With score "2", multiple "1.5" and a row
     * score of 80, the uploaded value is "240.0".
     */
    private static void uploadPoints1(Context mContext, ArrayList<HistoryData> historyDataArrayList)
    {
        IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(mContext);
        IncomeTypeDetailData reviseSportsData = incomeTypeDetailDataDB.getSports();
        float sportsScore=1;
        float sportsMultiple=1;
        if (reviseSportsData != null) {
            sportsScore=Float.valueOf(reviseSportsData.getScore());
            sportsMultiple=Float.valueOf(reviseSportsData.getMultiple());
        }

        MemberDataDB memberDataDB=new MemberDataDB(mContext);

        for (HistoryData myData : historyDataArrayList) {
            int memberId = myData.getMemberId();
            float resultScore = myData.getScore();
            MemberData assignedMember = memberDataDB.getMember(memberId);
            float incomeScore =sportsScore* sportsMultiple * resultScore;
            // 有分數與卡路里才上傳點數
            if(myData.getScore()!=0&&myData.getCalories_f() != 0.0f)
            {
                // No listener is passed, so the outcome of each income upload is not observed
                // here.
                ApiConnection.uploadThirtyAreaIncome(mContext, "sports", String.valueOf(incomeScore), "0", assignedMember, "", "", null);
            }
        }
    }

    /**
     * Guarded entry point for uploading older unsent history. It returns at once while a previous
     * run holds IsLockHistoryThirtyUpload, and both callbacks release the lock. Every return path
     * of synchronizeMultiPlayerAreaHistory reaches a callback, either directly or through a
     * listener.
     */
    public static void setCallUploadHistoryThirtyCommunityData(Context mContext,long currentTrainingCode) {
        if(IsLockHistoryThirtyUpload)
        {
            return;
        }
        if (MyVariable.deBugMode) {
            Log.d("20220420", "20240929 CallUploadHistoryThirtyCommunity");
        }
        IsLockHistoryThirtyUpload =true;
        synchronizeMultiPlayerAreaHistory(mContext,currentTrainingCode,new SynchronizeCallback() {
            @Override
            public void loadComplete() {
                IsLockHistoryThirtyUpload =false;
            }

            @Override
            public void onNetworkOrServerFailed() {
                IsLockHistoryThirtyUpload =false;
            }
        });
    }

    /**
     * Uploads unsent history rows from sessions other than currentTrainingCode, whose rows
     * synchronizeThirtyCommunity sends. When not logged in it completes without uploading, and
     * when offline it reports failure; both cases return false. Otherwise it returns true while
     * the uploads proceed.
     */
    public static boolean synchronizeMultiPlayerAreaHistory(Context mContext,long currentTrainingCode, SynchronizeCallback mCallback) {

        if (MyVariable.deBugMode) {
            Log.d(TAG, "20240929 synchronizeMultiPlayerAreaHistory");
        }

        if (MyVariable.deBugMode) {
            Log.d(TAG, "20240929 trainTime=" + currentTrainingCode);
        }

        LoginDataDB loginDataDB = new LoginDataDB(mContext);
        Boolean isLogin = loginDataDB.isLogin();
        loginDataDB.close();
        if (isLogin) {
            if (getNetworkState(mContext)) {

                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                // Excluding the current training code keeps this pass from sending the rows that
                // the current session's own upload is sending.
                ArrayList<HistoryData> historyDataArrayList = historyDataDB.getDataWhere("upload=? AND training_code!=?", new String[]{"0",String.valueOf(currentTrainingCode)});
                historyDataDB.close();

                if (MyVariable.deBugMode) {
                    Log.d("20220420", "20240929 同步上傳 historyDataArrayList size=" + historyDataArrayList.size());
                }


                // With maxUploadCount 5: zero rows complete at once, one to five rows go in a
                // single request, and six or more are split by uploadData starting at batch 0.
                if (historyDataArrayList.size() > maxUploadCount) {
                    uploadData(mContext, 0, historyDataArrayList, mCallback);
                } else if (historyDataArrayList.size() == 0) {
                    if (MyVariable.deBugMode) {
                        Log.d("20220420", "20240929 沒有資料要同步上傳");
                    }
                    mCallback.loadComplete();
                } else {

                    if (MyVariable.deBugMode) {
                        Log.d("20220420", "20240929 開始同步上傳 API3.14");
                    }

                    ApiConnection.setSpozTrainingRecords(mContext, historyDataArrayList, new ApiConnection.OnSpozTrainingRecordsListener() {
                        @Override
                        public void onRequestSuccess(ArrayList<RankingDate> rankingDateArrayList, ArrayList<HistoryData> historyDataArrayList) {

                            // Each returned row is flagged uploaded before the caller is
                            // completed, so a later run's upload=0 query no longer selects it.
                            HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                            for (HistoryData data : historyDataArrayList) {
                                if (MyVariable.deBugMode) {
                                    Log.d("20220420", "20240818 同步上傳狀態更新");
                                }
                                data.setUpload(true);
                                historyDataDB.updateUploadState(data);
                            }
                            historyDataDB.close();

                            mCallback.loadComplete();
                        }

                        @Override
                        public void onRequestFail(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d("測試0901", "20240818 onNetworkOrServerFailed_1");
                            }

                            mCallback.onNetworkOrServerFailed();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d("測試0901", "20240818 onNetworkOrServerFailed_2");
                            }

                            mCallback.onNetworkOrServerFailed();
                        }
                    });
                }
            } else {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "沒網路！");
                }

                if (MyVariable.deBugMode) {
                    Log.d("測試0901", "onNetworkOrServerFailed_3");
                }

                mCallback.onNetworkOrServerFailed();
                return false;
            }

        } else {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "未登入鍛鍊紀錄不同步！");
            }

            mCallback.loadComplete();
            return false;
        }

        return true;
    }

    /**
     * Sends batch mRecodeNumber, indices mRecodeNumber×5 up to but excluding (mRecodeNumber+1)×5,
     * and on success recurses to the next batch, so batches go strictly one after another. For 12
     * rows, batch 0 takes 0–4, batch 1 takes 5–9, and batch 2 takes 10–11 and completes the
     * caller. A failed batch reports onNetworkOrServerFailed and ends the chain, while earlier
     * batches stay marked uploaded.
     */
    private static void uploadData(Context mContext, int mRecodeNumber, ArrayList<HistoryData> historyDataArrayList, SynchronizeCallback mCallback) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "20240818 uploadData");
        }
        ArrayList<HistoryData> historyDataArrayList1 = new ArrayList<>();
        int startIndex = mRecodeNumber * maxUploadCount;
        int endIndex = (mRecodeNumber + 1) * maxUploadCount;
        // 每次上傳一組 maxUploadCount 筆，後面還有資料就不是最後一組
        boolean isLast = true;
        // isLast becomes false only when an element exists at endIndex. For exactly 10 rows, batch
        // 1 stops at i = 10 by the size bound and never reaches endIndex, so it is last and no
        // empty batch follows.
        for (int i = startIndex; i < historyDataArrayList.size(); i++) {
            if (i == endIndex) {
                isLast = false;
                break;
            }
            historyDataArrayList1.add(historyDataArrayList.get(i));
        }

        // isLast is reassigned in the loop, so it is copied into a final local that the anonymous
        // listener can capture.
        final boolean finalIsLast = isLast;
        ApiConnection.setSpozTrainingRecords(mContext, historyDataArrayList1, new ApiConnection.OnSpozTrainingRecordsListener() {
            @Override
            public void onRequestSuccess(ArrayList<RankingDate> rankingDateArrayList,ArrayList<HistoryData> uploadedDataArrayList) {

                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                for (HistoryData data : uploadedDataArrayList) {
                    data.setUpload(true);
                    historyDataDB.updateUploadState(data);
                }
                historyDataDB.close();

                if (finalIsLast) {
                    mCallback.loadComplete();
                } else {
                    uploadData(mContext, mRecodeNumber + 1, historyDataArrayList, mCallback);
                }
            }

            @Override
            public void onRequestFail(String errorMsg) {
                if (MyVariable.deBugMode) {
                    Log.d("測試0901", "onNetworkOrServerFailed_4");
                }

                mCallback.onNetworkOrServerFailed();
            }

            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                if (MyVariable.deBugMode) {
                    Log.d("測試0901", "onNetworkOrServerFailed_5");
                }
                mCallback.onNetworkOrServerFailed();
            }
        });
    }

    /**
     * Community version of the history upload: sends every row with upload "0" through
     * setAreaWorkoutRecord, one request each, skipping rows with no member or with the
     * "spoz_guest" account. It returns true after issuing the requests, without calling mCallback
     * on that path. Offline reports failure, and not logged in refreshes the history list and
     * completes; both return false.
     */
    public static boolean synchronizeAreaHistory(Context mContext,  SynchronizeCallback mCallback) {
        LoginDataDB loginDataDB = new LoginDataDB(mContext);
        Boolean isLogin = loginDataDB.isLogin();
        loginDataDB.close();

        if (isLogin) {
            if (getNetworkState(mContext)) {
                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                ArrayList<HistoryData> historyDataArrayList = historyDataDB.getDataWhere("upload=?", new String[]{"0"});
                MemberDataDB myMemberDataDB = new MemberDataDB(mContext);

                if (MyVariable.deBugMode) {
                    Log.d(TAG, "1213 有網路同步中");
                }

                for (HistoryData myData : historyDataArrayList) {
                    int memberId = myData.getMemberId();

                    MemberData assignedMember = myMemberDataDB.getMember(memberId);


                    // A row whose member id no longer resolves to a stored member is skipped like
                    // a guest row.
                    if(assignedMember==null)
                    {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "0408 訪客的鍛鍊紀錄不上傳！");
                        }
                    }
                    else
                    {
                        String account = assignedMember.getAccount_Encode();

                        // Guest rows are recognised by the encoded account value "spoz_guest" and
                        // are never sent.
                        if (!account.equals("spoz_guest")) {

                        ApiConnection.setAreaWorkoutRecord(mContext, myData, new ApiConnection.OnSetAreaWorkoutRecordListener() {

                            @Override
                            public void onRequestSuccess(String videoCode, String rank, String inRanking) {
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "synchronizeAreaHistory 上傳鍛鍊紀錄成功");
                                }

                                if (MyVariable.deBugMode) {
                                    Log.e(TAG, "myVideoCode:" + videoCode);
                                }

                                // Success only relays the server's video code, rank and in-ranking
                                // values to ACTION receivers.
                                Intent intent = new Intent();
                                intent.setAction(ACTION);
                                intent.putExtra("PreferencesVideoCode",videoCode);
                                intent.putExtra("PreferencesRank",rank);
                                intent.putExtra("PreferencesInRanking",inRanking);
                                mContext.sendBroadcast(intent);
                            }

                            @Override
                            public void onNetworkOrServerFailed(String errorMsg) {
                                if (MyVariable.deBugMode) {
                                    Log.d("測試0901", "onNetworkOrServerFailed_6" + errorMsg);
                                }

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "0408 onNetworkOrServerFailed" + errorMsg);
                                }

                                // A network failure on any row reaches the caller, so several
                                // failing rows mean several onNetworkOrServerFailed calls;
                                // onRequestFail only logs.
                                mCallback.onNetworkOrServerFailed();

                            }

                            @Override
                            public void onRequestFail(String errorMsg) {

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "0408 鍛鍊紀錄onRequestFail" + errorMsg);
                                }

                            }
                        });
                        } else {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "0408 訪客的鍛鍊紀錄不上傳！");
                            }

                        }
                    }
                }

                // All helpers are closed only after the loop has issued every request.
                MemberDataDB memberDataDB = new MemberDataDB(mContext);
                boolean setCurrent = !memberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest");
                memberDataDB.close();
                historyDataDB.close();
                myMemberDataDB.close();
                return true;
            } else {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "沒網路！");
                }

                if (MyVariable.deBugMode) {
                    Log.d("測試0901", "onNetworkOrServerFailed_8");
                }

                mCallback.onNetworkOrServerFailed();
                return false;
            }

        } else {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "未登入鍛鍊紀錄不同步！");
            }

            MyVariable.NowActivity.setUpdateHistoryList();
            mCallback.loadComplete();
            return false;
        }
    }

    /**
     * Personal version of the history upload, using setWorkoutRecord for each unsent row and
     * skipping "spoz_guest" accounts. IsLockSynchronizeHistory is consulted only when Global.IsTOP
     * or Global.IsOTT is true, and is held only while the loop issues requests. It returns true
     * after issuing, and false with a callback when offline or not logged in.
     */
    public static boolean synchronizeHistory(Context context, SynchronizeCallback syncCallback) {
        LoginDataDB loginDataDB = new LoginDataDB(context);
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "synchronizeHistory db.isLogin()=" + loginDataDB.isLogin());
        }

        if (MyVariable.deBugMode) {
            Log.d("測試1210", "synchronizeHistory BaseUtils.isNetworkAvailable(mContext)=" + getNetworkState(context));
        }

        Boolean isLogin = loginDataDB.isLogin();
        loginDataDB.close();
        if (isLogin) {
            if (getNetworkState(context)) {
                HistoryDataDB myHistoryDataDB = new HistoryDataDB(context);
                ArrayList<HistoryData> historyDataArrayList = myHistoryDataDB.getDataWhere("upload=?", new String[]{"0"});
                MemberDataDB myMemberDataDB = new MemberDataDB(context);
                // When locked, both helpers opened above are closed before returning true, and no
                // callback fires.
                if(Global.IsTOP==true||Global.IsOTT) {
                    if (IsLockSynchronizeHistory) {
                        myHistoryDataDB.close();
                        myMemberDataDB.close();
                        return true;
                    }
                }
                IsLockSynchronizeHistory=true;
                for (HistoryData myData : historyDataArrayList) {

                    // The member lookup result is dereferenced directly, so this loop expects
                    // every unsent row's member id to exist in MemberDataDB.
                    String account = myMemberDataDB.getMember(myData.getMemberId()).getAccount_Encode();

                    if (!account.equals("spoz_guest")) {


                        ApiConnection.setWorkoutRecord(context, myData, new ApiConnection.OnSetWorkoutRecordListener() {


                            @Override
                            public void onRequestSuccess(String videoCode,String rank,String inRanking) {
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "個人版 上傳鍛鍊紀錄成功");
                                }

                                if (MyVariable.deBugMode) {
                                    Log.e(TAG, "myVideoCode:" + videoCode);
                                }

                                Intent intent = new Intent();
                                intent.setAction(ACTION);
                                intent.putExtra("PreferencesVideoCode",videoCode);
                                intent.putExtra("PreferencesRank",rank);
                                intent.putExtra("PreferencesInRanking",inRanking);
                                context.sendBroadcast(intent);
                            }

                            @Override
                            public void onNetworkOrServerFailed(String errorMsg) {
                                if (MyVariable.deBugMode) {
                                    Log.d("測試0901", "onNetworkOrServerFailed_9" + errorMsg);
                                }

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "個人版 鍛鍊紀錄 onNetworkOrServerFailed msg=" + errorMsg);
                                }

                                // Each per-row network failure is relayed, so the caller may
                                // receive several onNetworkOrServerFailed calls; request failures
                                // only log.
                                syncCallback.onNetworkOrServerFailed();

                            }

                            @Override
                            public void onRequestFail(String errorMsg) {

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "個人版 鍛鍊紀錄 onRequestFail msg=" + errorMsg);
                                }

                            }
                        });
                    } else {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "訪客的鍛鍊紀錄不上傳！");
                        }

                    }
                }
                IsLockSynchronizeHistory=false;


                // The current member's guest status is computed here for the debug log below,
                // which requires a current member to exist.
                boolean setCurrent = true;
                MemberDataDB currentMemberDataDB = new MemberDataDB(context);
                MemberData currentMember = currentMemberDataDB.getCurrentMember();
                if (currentMember.getAccount_Encode().equals("spoz_guest")) {
                    setCurrent = false;
                }
                currentMemberDataDB.close();

                if (MyVariable.deBugMode) {
                    Log.d("測試1210", "synchronizeHistory notGuest=" + setCurrent);
                }

                myHistoryDataDB.close();
                myMemberDataDB.close();
                return true;
            } else {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "沒網路！");
                }

                if (MyVariable.deBugMode) {
                    Log.d("測試0901", "onNetworkOrServerFailed_11");
                }

                syncCallback.onNetworkOrServerFailed();
                return false;
            }
        } else {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "未登入鍛鍊紀錄不同步！");
            }

            MyVariable.NowActivity.setUpdateHistoryList();
            syncCallback.loadComplete();
            return false;
        }

    }

    /**
     * Pulls the current member's income from the server and, on success, checks the server time
     * before awarding login rewards through checkLoginScore. Every outcome ends in loadComplete,
     * including the guest, logged-out and offline cases and every request failure; this method
     * never calls onNetworkOrServerFailed.
     */
    public static void synchronizeIncome(Context context, SynchronizeCallback syncCallback) {
        //取得積分
        if (getNetworkState(context)) {
            LoginDataDB myLoginDataDB = new LoginDataDB(context);
            MemberDataDB myMemberDataDB = new MemberDataDB(context);
            if (myLoginDataDB.isLogin() && !myMemberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest")) {
                //同步獎勵
                ApiConnection.getIncome(context, myMemberDataDB.getCurrentMember(), new ApiConnection.OnGetIncomeListener() {

                    @Override
                    public void onRequestSuccess() {
                        // Login rewards are evaluated only after getSystemTime reports onCheckOK;
                        // its failure paths complete without checking any reward.
                        ApiConnection.getSystemTime(context, new ApiConnection.OnGetSystemTimeListener() {
                            @Override
                            public void onCheckOK() {
                                if (MyVariable.deBugMode) {
                                    Log.d("0111", "onCheckOK");
                                }


                                checkLoginScore(context);

                                if (MyVariable.deBugMode) {
                                    Log.d("測試1227", "onCheckOK");
                                }

                                syncCallback.loadComplete();
                            }


                            @Override
                            public void onNetworkOrServerFailed(String errorMsg) {
                                if (MyVariable.deBugMode) {
                                    Log.d("測試0901", "onNetworkOrServerFailed_12" + errorMsg);
                                }

                                syncCallback.loadComplete();
                            }

                            @Override
                            public void onRequestFail(String errorMsg) {
                                syncCallback.loadComplete();

                            }
                        });
                    }

                    @Override
                    public void onNetworkOrServerFailed(String errorMsg) {
                        if (MyVariable.deBugMode) {
                            Log.d("測試0901", "onNetworkOrServerFailed_13" + errorMsg);
                        }
                        syncCallback.loadComplete();

                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                        syncCallback.loadComplete();

                    }
                });
                // The helpers are closed right after the request is issued, since the listeners
                // use only context.
                myLoginDataDB.close();
                myMemberDataDB.close();

            } else {
                myLoginDataDB.close();
                myMemberDataDB.close();
                syncCallback.loadComplete();
            }
        } else {
            syncCallback.loadComplete();
        }
    }

    /**
     * Pulls area income for every member row under the logged-in account, one request each. Each
     * answer fires a callback, so with three members the caller can receive up to three calls,
     * mixing loadComplete and onNetworkOrServerFailed. If the account has no member rows, no
     * callback fires at all. Guest, logged-out or offline cases complete at once.
     */
    public static void synchronizeAreaIncome(Context context, SynchronizeCallback syncCallback) {

        if (getNetworkState(context)) {
            LoginDataDB myLoginDataDB = new LoginDataDB(context);
            MemberDataDB myMemberDataDB = new MemberDataDB(context);
            if (myLoginDataDB.isLogin() && !myMemberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest")) {
                //同步獎勵
                ArrayList<MemberData> myDatas = myMemberDataDB.getDataByAccount(myLoginDataDB.getData().getAccount_Encode());

                for (MemberData myData : myDatas) {

                    // Each member's result arrives through its own listener, so a success on one
                    // member and a failure on another both reach the caller.
                    ApiConnection.getAreaIncome(context, myData, new ApiConnection.OnGetAreaIncomeListener() {

                        @Override
                        public void onRequestSuccess() {
                            syncCallback.loadComplete();
                        }

                        @Override
                        public void onRequestFail(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d("測試0901", "onNetworkOrServerFailed_14" + errorMsg);
                            }

                            syncCallback.onNetworkOrServerFailed();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String errorMsg) {
                            if (MyVariable.deBugMode) {
                                Log.d("測試0901", "onNetworkOrServerFailed_15" + errorMsg);
                            }

                            syncCallback.onNetworkOrServerFailed();
                        }
                    });
                }
                myLoginDataDB.close();
                myMemberDataDB.close();

            } else {
                myLoginDataDB.close();
                myMemberDataDB.close();
                syncCallback.loadComplete();
            }
        } else {
            syncCallback.loadComplete();
        }
    }

    /**
     * Tests the three login reward types in turn ("many", "days" and "daily") and uploads each one
     * that is due, so a single call can award up to three incomes. lastLoginDays is read once,
     * before any upload, and each upload reports the new streak as lastLoginDays + 1. A stored
     * streak of 4 therefore sends "5", and the toast shows 5 days.
     */
    public static void checkLoginScore(Context context) {
        int lastLoginDays = getContinuousLoginDays(context);
        // "many" depends on event rows with start and end dates; its amount comes from
        // getIncomeWithIncomeType, which for this type uses the last "many" row it reads.
        if (checkIncomeType(context, "many", "0", 0)) {
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "活動區間內，連續登入有達成！");
            }
            double score = getIncomeWithIncomeType(context, "many");
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "連續登入的積分 score=" + score);
            }
            final int days = lastLoginDays;

            // Success shows a toast built from income_tip2 with the streak and score. Failures
            // only log, so this method does not retry a failed award.
            ApiConnection.setIncome(context, "many", String.valueOf(score), "0", String.valueOf(lastLoginDays + 1), TimeUtils.getTodayString(), new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版many上傳積分更新成功");
                    }

                    Toast.makeText(context,
                            context.getString(R.string.income_tip2, String.valueOf(days + 1), String.valueOf(score)),
                            Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版many上傳積分更新失敗");
                    }
                }

                @Override
                public void onRequestFail(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版many上傳積分更新失敗");
                    }
                }
            });
        }

        // "days" has no case of its own in checkIncomeType and is decided by its default branch,
        // which needs a row whose continuousDays equals the stored days + 1.
        if (checkIncomeType(context, "days", "0", 0)) {
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "days連續登入有達成！");
            }
            double score = getIncomeWithIncomeType(context, "days");
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "days連續登入的積分 score=" + score);
            }
            final int days = lastLoginDays;

            ApiConnection.setIncome(context, "days", String.valueOf(score), "0", String.valueOf(lastLoginDays + 1), TimeUtils.getTodayString(), new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版days上傳積分更新成功");
                    }

                    Toast.makeText(context,
                            context.getString(R.string.income_tip3, String.valueOf(days + 1), String.valueOf(score)),
                            Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版days上傳積分更新失敗");
                    }

                }

                @Override
                public void onRequestFail(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版days上傳積分更新失敗");
                    }

                }
            });

        }
        // "daily" is due when no income date is stored or the stored date is before today; its
        // toast uses income_tip4 with the score only.
        if (checkIncomeType(context, "daily", "0", 0)) {
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "daily登入有達成！");
            }
            double score = getIncomeWithIncomeType(context, "daily");
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "daily登入的積分 score=" + score);
            }
            ApiConnection.setIncome(context, "daily", String.valueOf(score), "0", String.valueOf(lastLoginDays + 1), TimeUtils.getTodayString(), new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版daily上傳積分更新成功");
                    }

                    Toast.makeText(context,
                            context.getString(R.string.income_tip4, String.valueOf(score)),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版daily上傳積分更新失敗");
                    }

                }

                @Override
                public void onRequestFail(String errorMsg) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版daily上傳積分更新失敗");
                    }

                }
            });


        }
    }

    /**
     * Decides whether a reward of the given type is due for the current member, from the stored
     * MemberIncome row and the IncomeTypeDetailData rows. Each case returns false for the
     * "spoz_guest" account or when offline, and the method returns false when there is no current
     * member. VideoCode and currentScore are read only by "new". Any type without its own case,
     * "days" included, goes to the default branch.
     */
    public static boolean checkIncomeType(Context context, String type, String VideoCode, double currentScore)
    {
        boolean isAchieve= false;

        // memberIncomeData may be null; each branch that reads it checks for null first and then
        // leaves isAchieve false.
        MemberIncome memberIncomeData=new MemberIncomeDataDB(context).getData();

        MemberDataDB memberDataDB=new MemberDataDB(context);
        MemberData currentMember=memberDataDB.getCurrentMember();
        if(currentMember==null)
        {
            return false;
        }
        String Account=currentMember.getAccount_Encode();
        IncomeTypeDetailDataDB incomeTypeDetailDataDB=new IncomeTypeDetailDataDB(context);

        String today= TimeUtils.getTodayString();

        switch(type){
            case "many":
                if(Account.equals("spoz_guest")||!getNetworkState(context))
                {
                    break;
                }

                if (memberIncomeData != null) {
                    final List<IncomeTypeDetailData> incomeTypeDetailDataList =
                            incomeTypeDetailDataDB.getMany();
                    for (IncomeTypeDetailData data : incomeTypeDetailDataList) {
                        // Event rows with a blank start or end date are ignored. For the others,
                        // today in yyyy-MM-dd must lie between the start and end dates as
                        // TimeUtils.isBetween decides.
                        if ((data.getStartTime().length() > 0 && data.getEndTime().length() > 0) &&
                                (TimeUtils.isBetween(data.getStartTime(),today,data.getEndTime(),"yyyy-MM-dd"))) {
                            // "many" is due when the stored days + 1 equals a row's nDay, today
                            // lies in that row's start and end dates, and nothing was recorded
                            // today. For example, stored days "4", nDay "5" and dayTime yesterday
                            // give true. An empty stored days count counts as 0 here.
                            if((memberIncomeData.getDays().isEmpty() ? 0 : Integer.valueOf(memberIncomeData.getDays())) + 1==Integer.valueOf(data.getnDay()))
                            {
                                //判斷當日是否有做紀錄 紀錄日代表做過紀錄
                                if(memberIncomeData.getDayTime().length()==0)
                                {
                                    isAchieve=true;
                                    break;
                                }
                                // compareDate returning -1 for the stored dayTime against today is
                                // the same "recorded before today" test the daily case uses.
                                if(TimeUtils.compareDate(memberIncomeData.getDayTime(),today,"yyyy-MM-dd")==-1)
                                {
                                    isAchieve=true;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case "daily":
                if (Account.equals("spoz_guest") || !getNetworkState(context)) {
                    break;
                }
                if(MyVariable.deBugMode)
                {
                    Log.d("0111", "in daily");
                }
                // Either test makes daily due: a dayTime of yesterday qualifies, while a dayTime
                // of today fails both tests and returns false, so the reward is granted at most
                // once a day.
                if (memberIncomeData != null) {
                    // 如果記錄日期為空或早於今天,達成每日登入
                    if (memberIncomeData.getDayTime().length() == 0) {
                        if (MyVariable.deBugMode) {
                            Log.d("0111", "in memberIncomeData.getDayTime().length()=0");
                        }
                        isAchieve = true;
                    } else if (TimeUtils.compareDate(memberIncomeData.getDayTime(),
                            today, "yyyy-MM-dd") == -1) {
                        if (MyVariable.deBugMode) {
                            Log.d("0111", "in compareDate memberIncomeData.getDayTime()=" + memberIncomeData.getDayTime() + " today=" + today);
                        }
                        isAchieve = true;
                    }
                }
                break;

            // "share" and "sports" have no further condition: any logged-in non-guest member who
            // is online qualifies every time.
            case "share":
                if(Account.equals("spoz_guest")||!getNetworkState(context))
                {
                    break;
                }

                isAchieve = true;
                break;

            case "sports":
                if(Account.equals("spoz_guest")||!getNetworkState(context))
                {
                    break;
                }
                isAchieve = true;
                break;
            case "new":
                if(Account.equals("spoz_guest")||!getNetworkState(context))
                {
                    break;
                }

                // "new" is due when currentScore exceeds the result score of any stored history
                // row for VideoCode. With stored results 70 and 90, a current score of 80
                // qualifies because it beats 70. No stored rows means false.
                HistoryDataDB historyDataDB = new HistoryDataDB(context);
                ArrayList<HistoryData> historyDataArrayList = historyDataDB.getDataWhere("video_code = ? ", new String[]{VideoCode});

                for (HistoryData myData : historyDataArrayList) {
                    if (currentScore > myData.getResultScore()) {
                        isAchieve = true;
                    }
                }
                break;
            case "ranking":
                if(Account.equals("spoz_guest")||!getNetworkState(context))
                {
                    break;
                }
                // "ranking" compares texts: the row's ranking must equal the stored rank as a
                // string, e.g. "3" for rank 3, and isReceived must be 0, so a reward already
                // marked received is not offered again.
                if (memberIncomeData != null) {
                    final List<IncomeTypeDetailData> incomeTypeDetailDataList =
                            incomeTypeDetailDataDB.getRanking();
                    for (IncomeTypeDetailData data : incomeTypeDetailDataList) {
                        if (data.getRanking().equals(String.valueOf(memberIncomeData.getRank())) &&
                                memberIncomeData.getIsReceived() == 0) {
                            isAchieve = true;
                            break;
                        }
                    }
                }
                break;
            // For "days": with stored days "2", a row with continuousDays 3 and a dayTime before
            // today, the reward is due. An empty days value counts as "0" for the match, and the
            // date test is then skipped, because getDays().length() == 0 already holds.
            default:
                if (Account.equals("spoz_guest") || !getNetworkState(context)) {
                    break;
                }
                if (memberIncomeData != null) {
                    List<IncomeTypeDetailData> incomeTypeDetailDataList =
                            incomeTypeDetailDataDB.getDays();
                    // 檢查是否達成連續登入條件
                    for (IncomeTypeDetailData data : incomeTypeDetailDataList) {
                        String days = memberIncomeData.getDays();
                        if (MyVariable.deBugMode) {
                            Log.d("連續天數", "default days=" + memberIncomeData.getDays());
                        }
                        if (days.isEmpty()) {
                            days = "0";
                        }
                        if (Integer.valueOf(days) + 1 ==
                                Integer.valueOf(data.getContinuousDays())) {
                            if (memberIncomeData.getDays().length() == 0 ||
                                    TimeUtils.compareDate(memberIncomeData.getDayTime(), today,
                                            "yyyy-MM-dd") == -1) {
                                isAchieve = true;
                                break;
                            }
                        }
                    }
                }
                break;
        }
        return isAchieve;
    }

    /**
     * Returns score × multiple from the IncomeTypeDetailData rows of the given type, or 0 when
     * there is no MemberIncome row or no row matches. "ranking" takes the first row matching the
     * stored rank while not yet received, and "days" takes the row whose continuousDays equals
     * stored days + 1. Any other type walks all rows and keeps the last one's values; score "10"
     * with multiple "2" gives 20.0.
     */
    public static double getIncomeWithIncomeType(Context context, String type)
    {
        double score=0;
        double multiple=0;
        List<IncomeTypeDetailData> incomeTypeDetailDataList;
        MemberIncome memberIncomeData=new MemberIncomeDataDB(context).getData();
        IncomeTypeDetailDataDB incomeTypeDetailDataDB=new IncomeTypeDetailDataDB(context);
        incomeTypeDetailDataList=incomeTypeDetailDataDB.getDataByIncomeType(type);
        if(memberIncomeData!=null)
        {
            for(IncomeTypeDetailData IncomeTypeDetailData:incomeTypeDetailDataList)
            {
                if (type.equals("ranking")) {
                    // Unlike checkIncomeType, ranking is compared numerically here, so every
                    // ranking row must parse as an integer or Integer.valueOf throws.
                    if(Integer.valueOf(IncomeTypeDetailData.getRanking())==memberIncomeData.getRank()&& memberIncomeData.getIsReceived()==0)
                    {
                        score=Double.valueOf(IncomeTypeDetailData.getScore());
                        multiple=Double.valueOf(IncomeTypeDetailData.getMultiple());
                        break;
                    }
                } else if (type.equals("days")) {
                    // "days" takes the row whose continuousDays equals the stored days + 1, and
                    // an empty stored days count counts as 0 here.
                    if(((memberIncomeData.getDays().isEmpty() ? 0 : Integer.valueOf(memberIncomeData.getDays()))+1)== Integer.valueOf(IncomeTypeDetailData.getContinuousDays()))
                    {
                        score=Double.valueOf(IncomeTypeDetailData.getScore());
                        multiple=Double.valueOf(IncomeTypeDetailData.getMultiple());
                        break;
                    }
                } else {
                    score=Double.valueOf(IncomeTypeDetailData.getScore());
                    multiple=Double.valueOf(IncomeTypeDetailData.getMultiple());
                    if(MyVariable.deBugMode)
                    {
                            Log.d("測試0124", "score="+score);
                    }

                    if(MyVariable.deBugMode)
                    {
                            Log.d("測試0124", "multiple="+multiple);
                    }

                }
            }
        }
        // When nothing matched, both factors are still 0 and the product is 0, which is what a
        // received ranking reward yields.
        double countPoints = score * multiple;
        if(MyVariable.deBugMode)
        {
                Log.d("測試0124", "income="+countPoints);
        }

        return countPoints;
    }

    /**
     * Returns the stored streak only while it is still running: 0 when there is no MemberIncome
     * row, when the stored days value is empty, or when TimeUtils.isContinuous rejects the stored
     * dayTime. Otherwise it returns the stored days parsed as an integer.
     */
    public static int getContinuousLoginDays(Context context) {
        MemberIncome memberIncomeData = new MemberIncomeDataDB(context).getData();
        // 確保 memberIncomeData 不為 null 且有記錄日期
        if (memberIncomeData == null ||
                memberIncomeData.getDays().length() == 0 ||
                !TimeUtils.isContinuous(memberIncomeData.getDayTime())) {
            return 0; // 如果沒有記錄或不連續，返回0天
        }
        // 返回當前連續登入天數
        return Integer.valueOf(memberIncomeData.getDays());
    }

    //线程上传
    private static class uploadPoints implements Runnable {

        private Context context;
        /**
         * Opened by the constructor on the calling thread and closed in run's finally, so after
         * one run this helper is closed.
         */
        private MemberDataDB memberDataDB;
        private ArrayList<HistoryData> historyDataArrayList;
        /**
         * Sports income factors captured once at construction; each is 1 when no sports config row
         * exists.
         */
        private float score;
        private float multiple;

        /**
         * Reads the sports score and multiple at construction, before the thread starts, and
         * closes that config helper straight away, so config changes made during the upload do not
         * alter the amounts.
         */
        public uploadPoints(Context context, ArrayList<HistoryData> historyDataArrayList) {
            this.context = context;
            this.historyDataArrayList = historyDataArrayList;
            IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(context);
            IncomeTypeDetailData reviseSportsData = incomeTypeDetailDataDB.getSports();
            float sportsScore=1;
            float sportsMultiple=1;
            incomeTypeDetailDataDB.close();
            if (reviseSportsData != null) {
                 sportsScore=Float.valueOf(reviseSportsData.getScore());
                 sportsMultiple=Float.valueOf(reviseSportsData.getMultiple());
            }
            this.score=sportsScore;
            this.multiple=sportsMultiple;
            memberDataDB=new MemberDataDB(context);
        }

        /**
         * Sends one "sports" income per row with non-zero score and calories, worth score ×
         * multiple × the row's score, and pauses 800 ms after every row, whether sent or skipped.
         * Ten rows therefore take at least 8 seconds. An interrupt only cuts the current pause
         * short, and the loop carries on.
         */
        @Override
        public void run() {
            try {
                for (HistoryData myData : historyDataArrayList) {
                    int memberId = myData.getMemberId();


                    MemberData assignedMember = memberDataDB.getMember(memberId);

                    float incomeScore = score * multiple * myData.getScore();

                    // 有分數與卡路里才上傳點數
                    if (myData.getScore() != 0 && myData.getCalories_f() != 0.0f) {
                        ApiConnection.uploadThirtyAreaIncome(context, "sports", String.valueOf(incomeScore), "0", assignedMember, "", "",null);
                    }
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                memberDataDB.close();
            }
        }
    }

    /**
     * Bundles a VideoDataDB, a video type, a callback, a timer and an executor into one value
     * object, with no logic of its own.
     */
    private static class MyTaskParams {
        VideoDataDB videoDataDB;
        String videoType;
        SynchronizeCallback mCallback;
        Timer timer;
        ExecutorService mExecutor;

        MyTaskParams(VideoDataDB videoDataDB, String videoType, SynchronizeCallback mCallback, Timer timer, ExecutorService mExecutor) {
            this.videoDataDB = videoDataDB;
            this.videoType = videoType;
            this.mCallback = mCallback;
            this.timer = timer;
            this.mExecutor = mExecutor;
        }
    }

    /**
     * Runnable that downloads all pictures of one video type through downloadAllVideoTypePic. Each
     * failure increments the shared static downloadFailed1 counter, while completion and progress
     * are ignored.
     */
    private static class Task implements Runnable {
        VideoDataDB videoDataDB;
        private String videoType;
        SynchronizeCallback mCallback;

        private Task(VideoDataDB videoDataDB, String videoType, SynchronizeCallback mCallback) {
            this.videoDataDB = videoDataDB;
            this.videoType = videoType;
            this.mCallback = mCallback;
        }

        @Override
        public void run() {
            videoDataDB.downloadAllVideoTypePic(videoType, new VideoDataDB.DownloadCallback() {


                @Override
                public void loadComplete() {
                }

                @Override
                public void onDownloadFailed() {
                    downloadFailed1++;
                }

                @Override
                public void loadProgress(int progress) {
                }
            });
        }
    }

}
