// Stand-in for the app maker's video download module (com.ideabus.videodemo), which no registry serves:
// the task events VideoDownloadManager reports, on the main thread.
package com.ideabus.videodemo.listener;

import com.ideabus.videodemo.model.VideoTaskItem;

public interface DownloadListener {

    void onDownloadDefault(VideoTaskItem item);

    void onDownloadPending(VideoTaskItem item);

    void onDownloadPrepare(VideoTaskItem item);

    void onDownloadStart(VideoTaskItem item);

    void onDownloadProgress(VideoTaskItem item);

    void onDownloadSpeed(VideoTaskItem item);

    void onDownloadPause(VideoTaskItem item);

    void onDownloadError(VideoTaskItem item);

    void onDownloadSuccess(VideoTaskItem item);
}
