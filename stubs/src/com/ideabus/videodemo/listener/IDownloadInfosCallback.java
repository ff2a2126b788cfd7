// Stand-in for the app maker's video download module (com.ideabus.videodemo), which no registry serves:
// receives the manager's unfinished tasks, on the main thread.
package com.ideabus.videodemo.listener;

import com.ideabus.videodemo.model.VideoTaskItem;

import java.util.List;

public interface IDownloadInfosCallback {

    void onDownloadInfos(List<VideoTaskItem> items);
}
