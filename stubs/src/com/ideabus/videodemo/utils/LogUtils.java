// Stand-in for the app maker's video download module (com.ideabus.videodemo), which no registry serves:
// its logger, switched on by VideoDownloadManager.setLogUtilsMode.
package com.ideabus.videodemo.utils;

import android.util.Log;

public class LogUtils {

    private static boolean sLogMode = false;

    public static void setLogMode(boolean logMode) {
        sLogMode = logMode;
    }

    public static void w(String tag, String msg) {
        if (sLogMode) Log.w(tag, msg);
    }
}
