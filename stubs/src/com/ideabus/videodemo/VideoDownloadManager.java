// Stand-in for the app maker's video download module (com.ideabus.videodemo), which no registry serves:
// a small HTTP downloader written from the app's calls (BaseApplication, VideoDataDB, BaseActivity).
// Each task is fetched with a GET into <cacheRoot>/<fileHash>.mp4.download (continued with a Range request after a
// pause or an error) and renamed to <cacheRoot>/<fileHash>.mp4 when complete. At most the concurrent count run at
// once; the rest wait as pending. Events reach the global listener on the main thread. The queue counts the
// unfinished tasks (pending, running, paused, failed); a finished task leaves it before onDownloadSuccess.
package com.ideabus.videodemo;

import android.content.Context;
import android.os.Handler;

import com.ideabus.videodemo.listener.DownloadListener;
import com.ideabus.videodemo.listener.IDownloadInfosCallback;
import com.ideabus.videodemo.model.VideoTaskItem;
import com.ideabus.videodemo.utils.ContextUtils;
import com.ideabus.videodemo.utils.LogUtils;
import com.ideabus.videodemo.utils.WorkerThreadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDownloadManager {

    private static final String TAG = "VideoDownloadManager";
    private static final String PART_SUFFIX = ".download";

    private static VideoDownloadManager sInstance;

    private VideoDownloadConfig mConfig;
    private int mConcurrentCount = 3;
    private boolean mIgnoreCertErrors = false;
    private DownloadListener mGlobalListener;
    private final List<IDownloadInfosCallback> mInfosCallbacks = new ArrayList<>();
    // Unfinished tasks by URL, in the order they were started.
    private final LinkedHashMap<String, VideoTaskItem> mTasks = new LinkedHashMap<>();
    // Worker per URL; a stopped one stays here until its thread has left, so no two write the same file.
    private final HashMap<String, Runner> mRunners = new HashMap<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = WorkerThreadHandler.getMainHandler();

    public static class Build {
        private String mCacheRoot;
        private int mReadTimeOut = 60 * 1000;
        private int mConnTimeOut = 60 * 1000;
        private int mConcurrentCount = 3;
        private boolean mIgnoreCertErrors = false;
        private boolean mShouldM3U8Merged = false;

        public Build(Context context) {
            ContextUtils.initApplicationContext(context);
        }

        public Build setCacheRoot(String cacheRoot) {
            mCacheRoot = cacheRoot;
            return this;
        }

        public Build setTimeOut(int readTimeOut, int connTimeOut) {
            mReadTimeOut = readTimeOut;
            mConnTimeOut = connTimeOut;
            return this;
        }

        public Build setConcurrentCount(int concurrentCount) {
            mConcurrentCount = concurrentCount;
            return this;
        }

        public Build setIgnoreCertErrors(boolean ignoreCertErrors) {
            mIgnoreCertErrors = ignoreCertErrors;
            return this;
        }

        public Build setShouldM3U8Merged(boolean shouldM3U8Merged) {
            mShouldM3U8Merged = shouldM3U8Merged;
            return this;
        }

        public VideoDownloadConfig buildConfig() {
            return new VideoDownloadConfig(mCacheRoot, mReadTimeOut, mConnTimeOut, mConcurrentCount, mIgnoreCertErrors, mShouldM3U8Merged);
        }
    }

    public static synchronized VideoDownloadManager getInstance() {
        if (sInstance == null) sInstance = new VideoDownloadManager();
        return sInstance;
    }

    public static void setLogUtilsMode(boolean logMode) {
        LogUtils.setLogMode(logMode);
    }

    public synchronized void initConfig(VideoDownloadConfig config) {
        mConfig = config;
        mConcurrentCount = config.concurrentCount;
        mIgnoreCertErrors = config.ignoreCertErrors;
        if (config.cacheRoot != null) new File(config.cacheRoot).mkdirs();
    }

    public synchronized void setConcurrentCount(int concurrentCount) {
        mConcurrentCount = concurrentCount;
        schedule();
    }

    public synchronized void setIgnoreAllCertErrors(boolean ignoreCertErrors) {
        mIgnoreCertErrors = ignoreCertErrors;
    }

    public synchronized void setGlobalDownloadListener(DownloadListener listener) {
        mGlobalListener = listener;
    }

    public synchronized void fetchDownloadItems(IDownloadInfosCallback callback) {
        if (!mInfosCallbacks.contains(callback)) mInfosCallbacks.add(callback);
        notifyInfos();
    }

    public synchronized void removeDownloadInfosCallback(IDownloadInfosCallback callback) {
        mInfosCallbacks.remove(callback);
    }

    public synchronized int getVideoDownloadQueue() {
        return mTasks.size();
    }

    public synchronized void startDownload(VideoTaskItem item) {
        VideoTaskItem old = mTasks.get(item.getUrl());
        if (old != null) {
            // Already queued or downloading: it goes on as it is.
            if (old.isRunningTask()) return;
            stopRunner(old.getUrl());
            mTasks.remove(old.getUrl());
            if (old != item) old.setTaskState(VideoTaskItem.DEFAULT);
        }
        item.setPercent(0);
        item.setCurTs(0);
        item.setTotalTs(1);
        item.setTaskState(VideoTaskItem.PENDING);
        mTasks.put(item.getUrl(), item);
        post(item, VideoTaskItem.PENDING);
        notifyInfos();
        schedule();
    }

    public synchronized void pauseDownloadTask(String url) {
        VideoTaskItem item = mTasks.get(url);
        if (item == null || !item.isRunningTask()) return;
        stopRunner(url);
        item.setTaskState(VideoTaskItem.PAUSE);
        post(item, VideoTaskItem.PAUSE);
        schedule();
    }

    public synchronized void pauseAllDownloadTasks() {
        for (VideoTaskItem item : new ArrayList<>(mTasks.values())) {
            pauseDownloadTask(item.getUrl());
        }
    }

    public synchronized void resumeDownload(String url) {
        VideoTaskItem item = mTasks.get(url);
        if (item == null || !item.isInterruptTask()) return;
        item.setTaskState(VideoTaskItem.PENDING);
        post(item, VideoTaskItem.PENDING);
        schedule();
    }

    // Takes the task off the queue; it is initial again and can be started anew.
    public synchronized void removeDownloadQueue(VideoTaskItem item) {
        VideoTaskItem task = mTasks.remove(item.getUrl());
        if (task == null) return;
        stopRunner(task.getUrl());
        task.setTaskState(VideoTaskItem.DEFAULT);
        post(task, VideoTaskItem.DEFAULT);
        notifyInfos();
        schedule();
    }

    // Drops every task record (running ones are stopped).
    public synchronized void deleteItem() {
        for (VideoTaskItem task : mTasks.values()) {
            stopRunner(task.getUrl());
            task.setTaskState(VideoTaskItem.DEFAULT);
        }
        mTasks.clear();
        notifyInfos();
    }

    // Drops every task record and the partial files in the cache root. Finished videos
    // (<fileHash>.mp4) and the app's own files there are kept.
    public synchronized void deleteAllVideoFiles() {
        deleteItem();
        if (mConfig == null || mConfig.cacheRoot == null) return;
        File[] parts = new File(mConfig.cacheRoot).listFiles();
        if (parts == null) return;
        for (File part : parts) {
            if (part.isFile() && part.getName().endsWith(PART_SUFFIX)) {
                part.delete();
            }
        }
    }

    private void stopRunner(String url) {
        Runner runner = mRunners.get(url);
        if (runner != null) runner.stop();
    }

    // Starts pending tasks while fewer than the concurrent count are running.
    private void schedule() {
        int running = mRunners.size();
        for (VideoTaskItem item : mTasks.values()) {
            if (running >= mConcurrentCount) break;
            if (item.getTaskState() == VideoTaskItem.PENDING && !mRunners.containsKey(item.getUrl())) {
                // Set here, not when the report arrives, so the task is not started twice.
                item.setTaskState(VideoTaskItem.PREPARE);
                Runner runner = new Runner(item);
                mRunners.put(item.getUrl(), runner);
                running++;
                mExecutor.execute(runner);
            }
        }
    }

    private void notifyInfos() {
        final List<VideoTaskItem> items = new ArrayList<>(mTasks.values());
        for (final IDownloadInfosCallback callback : new ArrayList<>(mInfosCallbacks)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDownloadInfos(items);
                }
            });
        }
    }

    // Reports a state the manager has already set.
    private void post(final VideoTaskItem item, final int state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(item, state);
            }
        });
    }

    // Reports a worker's step; it is dropped when the task was paused or removed meanwhile.
    private void report(final Runner runner, final int state, final float percent) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoTaskItem item = runner.item;
                synchronized (VideoDownloadManager.this) {
                    if (runner.stopped || mTasks.get(item.getUrl()) != item) return;
                    item.setTaskState(state);
                    if (percent >= 0) item.setPercent(percent);
                    if (state == VideoTaskItem.SUCCESS) {
                        item.setCurTs(1);
                        mTasks.remove(item.getUrl());
                        notifyInfos();
                    }
                }
                deliver(item, state);
            }
        });
    }

    private void deliver(VideoTaskItem item, int state) {
        DownloadListener listener;
        synchronized (this) {
            listener = mGlobalListener;
        }
        if (listener == null) return;
        switch (state) {
            case VideoTaskItem.DEFAULT: listener.onDownloadDefault(item); break;
            case VideoTaskItem.PENDING: listener.onDownloadPending(item); break;
            case VideoTaskItem.PREPARE: listener.onDownloadPrepare(item); break;
            case VideoTaskItem.START: listener.onDownloadStart(item); break;
            case VideoTaskItem.DOWNLOADING: listener.onDownloadProgress(item); break;
            case VideoTaskItem.PAUSE: listener.onDownloadPause(item); break;
            case VideoTaskItem.ERROR: listener.onDownloadError(item); break;
            case VideoTaskItem.SUCCESS: listener.onDownloadSuccess(item); break;
        }
    }

    private class Runner implements Runnable {
        final VideoTaskItem item;
        volatile boolean stopped;
        private volatile HttpURLConnection connection;

        Runner(VideoTaskItem item) {
            this.item = item;
        }

        void stop() {
            stopped = true;
            HttpURLConnection conn = connection;
            if (conn != null) conn.disconnect();
        }

        @Override
        public void run() {
            try {
                download();
            } catch (Exception e) {
                if (!stopped) {
                    LogUtils.w(TAG, "download failed " + item.getUrl() + ": " + e);
                    report(this, VideoTaskItem.ERROR, -1);
                }
            } finally {
                HttpURLConnection conn = connection;
                if (conn != null) conn.disconnect();
                synchronized (VideoDownloadManager.this) {
                    if (mRunners.get(item.getUrl()) == this) mRunners.remove(item.getUrl());
                    schedule();
                }
            }
        }

        private void download() throws Exception {
            VideoDownloadConfig config;
            synchronized (VideoDownloadManager.this) {
                config = mConfig;
            }
            if (config == null || config.cacheRoot == null) throw new IOException("initConfig has not been called");
            File dir = new File(config.cacheRoot);
            dir.mkdirs();
            File part = new File(dir, item.getFileHash() + ".mp4" + PART_SUFFIX);
            File done = new File(dir, item.getFileHash() + ".mp4");

            report(this, VideoTaskItem.PREPARE, -1);
            long have = part.isFile() ? part.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
            connection = conn;
            if (stopped) return;
            conn.setConnectTimeout(config.connTimeOut);
            conn.setReadTimeout(config.readTimeOut);
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
            int code = conn.getResponseCode();
            if (code == 416) {
                // The partial file does not fit the server's file: the next try starts from zero.
                part.delete();
                throw new IOException("HTTP 416 for a partial file of " + have + " bytes");
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) have = 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : have + length;
            report(this, VideoTaskItem.START, total > 0 ? have * 100f / total : -1);

            long got = have;
            int lastPercent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part, have > 0);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopped) return;
                    out.write(buffer, 0, n);
                    got += n;
                    if (total > 0) {
                        float percent = got * 100f / total;
                        if ((int) percent != lastPercent) {
                            lastPercent = (int) percent;
                            report(this, VideoTaskItem.DOWNLOADING, percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) return;
            if (total > 0 && got != total) throw new IOException("got " + got + " of " + total + " bytes");
            if (done.exists()) done.delete();
            if (!part.renameTo(done)) throw new IOException("cannot rename " + part + " to " + done);
            report(this, VideoTaskItem.SUCCESS, 100f);
        }
    }
}
