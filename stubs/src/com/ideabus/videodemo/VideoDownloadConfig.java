// Stand-in for the app maker's video download module (com.ideabus.videodemo), which no registry serves:
// the settings made by VideoDownloadManager.Build and taken by VideoDownloadManager.initConfig.
package com.ideabus.videodemo;

public class VideoDownloadConfig {

    final String cacheRoot;
    final int readTimeOut;
    final int connTimeOut;
    final int concurrentCount;
    // Only stored: the app passes false, and certificates are always checked.
    final boolean ignoreCertErrors;
    // This downloader saves single files only; no M3U8 playlist is fetched, so there is nothing to merge.
    final boolean shouldM3U8Merged;

    VideoDownloadConfig(String cacheRoot, int readTimeOut, int connTimeOut, int concurrentCount,
                        boolean ignoreCertErrors, boolean shouldM3U8Merged) {
        this.cacheRoot = cacheRoot;
        this.readTimeOut = readTimeOut;
        this.connTimeOut = connTimeOut;
        this.concurrentCount = concurrentCount;
        this.ignoreCertErrors = ignoreCertErrors;
        this.shouldM3U8Merged = shouldM3U8Merged;
    }
}
