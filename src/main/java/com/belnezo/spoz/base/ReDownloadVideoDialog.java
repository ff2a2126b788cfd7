/*
 * Downloads one video again while showing a non-cancelable progress dialog. A background thread
 * wakes every second and has a handler copy the shared Schedule percentage into the bar and label,
 * until Schedule reaches 100 or the thread is interrupted. The database download reports progress,
 * completion and failure through callbacks. These become messages for handlerUpdateSchedule, which
 * stores the progress or calls the OnDownloadVideo listener. setFirstDownload_or_ReDownload must
 * be called first, and setCloseDialog stops the polling thread and closes the dialog.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;

public class ReDownloadVideoDialog {
    private Context context;
    private VideoData videoData;
    private AlertDialog alertDialog;
    /**
     * Static, so setCloseDialog on any instance interrupts the most recently started polling
     * thread.
     */
    private static Thread myThread;
    private ProgressBar video_progress;
    private TextView video_progress_num;

    /**
     * Message kinds carried in arg1. For progress messages the percentage travels in what.
     */
    private final int UPDATE_SCHEDULE = 1, UPDATE_FINISH = 2, UPDATE_FAIL = 3;
    /**
     * Percent shown by the polling thread. It is written by progress messages and by
     * setUpdateSchedule.
     */
    private int Schedule = 0;

    private OnDownloadVideo OnDownloadVideoListener;
    public interface OnDownloadVideo {
        void onRequestSuccess(VideoData data);
        void onRequestFail(String msg);
        void onUpdate_Schedule(int schedule);
    }

    /**
     * The dialog is shown and polling starts before the download begins, so the bar reads 0% until
     * the first progress arrives.
     */
    public void setFirstDownload_or_ReDownload(Context c, VideoData item, String video_name, OnDownloadVideo onDownloadVideo) {
        context = c;
        videoData = item;
        OnDownloadVideoListener = onDownloadVideo;
        setDialog(context, video_name);
        setBuildDownload();
    }

    private void setDialog(Context context, String video_name) {
        View Layout_Dialog = LayoutInflater.from(context).inflate(R.layout.dialog_progress_bar, null);
        TextView video_name_tv = (TextView) Layout_Dialog.findViewById(R.id.video_name_tv);
        final ProgressBar video_progress = (ProgressBar) Layout_Dialog.findViewById(R.id.video_progress);
        TextView video_progress_num = (TextView) Layout_Dialog.findViewById(R.id.video_progress_num);

        video_progress.setMax(100);
        video_progress.setProgress(0);
        video_progress_num.setText("0%");
        video_name_tv.setText(video_name);

        this.video_progress_num = video_progress_num;
        this.video_progress = video_progress;

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundSmallDialogStyle).create();
        dialog.setView(Layout_Dialog);
        dialog.setCancelable(false);
        dialog.show();
        alertDialog = dialog;

        reciprocalThread Thread_reciprocal = new reciprocalThread();
        myThread = new Thread(Thread_reciprocal);
        myThread.start();
    }

    /**
     * Requires that setDialog has run. The interrupt ends the polling thread's sleep, and then the
     * dialog is cancelled.
     */
    public void setCloseDialog() {
        myThread.interrupt();
        alertDialog.cancel();
    }

    /**
     * Clears the download manager table and deletes the stored file path first, and starts the
     * download only if the deletion succeeds. If it returns false, the database is closed, no
     * listener method is called, and the dialog stays open until setCloseDialog.
     */
    private void setBuildDownload() {
        VideoDataDB videoDataDB = new VideoDataDB(context);
        videoDataDB.clearVideoDownloadManagerSQL();
        if (videoDataDB.deleteVideoPath(videoData.getVideoCode(), videoData.getVideoType())) {
            videoDataDB.setSpecifyDownload(videoData.getVideoCode(), videoData.getVideoType(), new VideoDataDB.DownloadCallback() {
                @Override
                public void loadComplete() {
                    if (MyVariable.deBugMode) {
                        Log.d("videoAPI", "downloadAllVideo 完成" + ", videoType: " + videoData.getVideoType());
                    }

                    if (MyVariable.deBugMode)
                        Log.d("DownloadTimeTest", "OnComplete");

                    // Reloads the record so that onRequestSuccess receives the data as stored
                    // after the download, not the object that was passed in.
                    VideoData vData = videoDataDB.getData(videoData.getVideoCode());
                    videoData = vData;

                    Message msg = new Message();
                    msg.arg1 = UPDATE_FINISH;
                    handlerUpdateSchedule.sendMessage(msg);

                    videoDataDB.close();
                }

                @Override
                public void loadProgress(int index) {
                    Message msg = new Message();
                    msg.what = index;
                    msg.arg1 = UPDATE_SCHEDULE;
                    handlerUpdateSchedule.sendMessage(msg);
                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode) {
                        Log.d("videoAPI", "downloadAllVideo 失敗1" + ", videoType: " + videoData.getVideoType());
                    }
                    Message msg = new Message();
                    msg.arg1 = UPDATE_FAIL;
                    handlerUpdateSchedule.sendMessage(msg);
                }
            });
        } else {
            videoDataDB.close();
        }
    }

    /**
     * Created with the no-argument constructor when the instance is built, so messages are
     * handled, and listener methods called, on that thread's looper.
     */
    private Handler handlerUpdateSchedule = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case UPDATE_SCHEDULE:
                    Schedule = msg.what;
                    break;
                case UPDATE_FINISH:
                    // Success is reported 1000 ms after the finish message arrives. The dialog is
                    // not closed here.
                    final Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            OnDownloadVideoListener.onRequestSuccess(videoData);
                        }
                    };
                    handler.postDelayed(r, 1000);
                    break;
                case UPDATE_FAIL:
                    OnDownloadVideoListener.onRequestFail("下載失敗");
                    break;
            }
        }
    };

    private class reciprocalThread implements Runnable {
        @Override
        public void run() {
            // Ends only when Schedule equals exactly 100. If progress stops at any other value,
            // the thread keeps polling until setCloseDialog interrupts it. The bar can lag the
            // real progress by up to one second.
            while (Schedule != 100) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // stop polling once the dialog is closed
                    break;
                }
                Message msg = new Message();
                //使用Message物件，將次執行緒的message(msg)回傳給主執行緒的handler
                myHandler.sendMessage((msg));
            }
        }

        //使用Handler物件，並重寫handleMessage()方法來對訊息進行處理
        private Handler myHandler = new Handler() {
            // Created when setDialog builds reciprocalThread, so it runs on the calling thread's
            // looper, where it can update the views.
            public void handleMessage(Message msg) {
                video_progress.setProgress(Schedule);
                video_progress_num.setText(String.valueOf(Schedule) + "%");
            }
        };
    }

    /**
     * Lets the caller supply progress directly. The value reaches the bar at the next poll.
     */
    public void setUpdateSchedule(int schedule) {
        Schedule = schedule;
    }
}
