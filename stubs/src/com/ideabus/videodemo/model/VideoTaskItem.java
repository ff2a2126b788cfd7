// Stand-in for the app maker's video download module (com.ideabus.videodemo), which no registry serves:
// one download task. Two tasks are equal when their URLs are, and the file is saved as <cacheRoot>/<fileHash>.mp4,
// fileHash being the MD5 of the URL.
package com.ideabus.videodemo.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class VideoTaskItem {

    public static final int DEFAULT = 0;
    public static final int PENDING = 1;
    public static final int PREPARE = 2;
    public static final int START = 3;
    public static final int DOWNLOADING = 4;
    public static final int PAUSE = 5;
    public static final int ERROR = 6;
    public static final int SUCCESS = 7;

    private final String mUrl;
    private String mCoverUrl;
    private String mTitle;
    private String mGroupName;
    private final String mFileHash;
    private volatile int mTaskState = DEFAULT;
    private volatile float mPercent;
    // A plain file is one segment: curTs becomes 1 of 1 when it is saved.
    private volatile int mCurTs;
    private volatile int mTotalTs;
    private int mFailCount;

    public VideoTaskItem(String url) {
        mUrl = url;
        mFileHash = md5(url);
    }

    public VideoTaskItem(String url, String coverUrl, String title, String groupName) {
        this(url);
        mCoverUrl = coverUrl;
        mTitle = title;
        mGroupName = groupName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFileHash() {
        return mFileHash;
    }

    public int getTaskState() {
        return mTaskState;
    }

    public void setTaskState(int taskState) {
        mTaskState = taskState;
    }

    public boolean isInitialTask() {
        return mTaskState == DEFAULT;
    }

    public boolean isRunningTask() {
        return mTaskState == PENDING || mTaskState == PREPARE || mTaskState == START || mTaskState == DOWNLOADING;
    }

    public boolean isInterruptTask() {
        return mTaskState == PAUSE || mTaskState == ERROR;
    }

    public float getPercent() {
        return mPercent;
    }

    public void setPercent(float percent) {
        mPercent = percent;
    }

    public String getPercentString() {
        return String.format(Locale.US, "%.2f%%", mPercent);
    }

    public int getCurTs() {
        return mCurTs;
    }

    public void setCurTs(int curTs) {
        mCurTs = curTs;
    }

    public int getTotalTs() {
        return mTotalTs;
    }

    public void setTotalTs(int totalTs) {
        mTotalTs = totalTs;
    }

    public int getFailCount() {
        return mFailCount;
    }

    // Counts one more failure.
    public void setFailCount() {
        mFailCount++;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoTaskItem)) return false;
        String url = ((VideoTaskItem) o).mUrl;
        return mUrl == null ? url == null : mUrl.equals(url);
    }

    @Override
    public int hashCode() {
        return mUrl == null ? 0 : mUrl.hashCode();
    }

    @Override
    public String toString() {
        return "VideoTaskItem[url=" + mUrl + ", title=" + mTitle + ", group=" + mGroupName + ", state=" + mTaskState + ", percent=" + getPercentString() + "]";
    }

    private static String md5(String text) {
        if (text == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format(Locale.US, "%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
