// Stand-in for the app maker's video download module (com.ideabus.videodemo), which no registry serves:
// holds the application context that VideoDownloadManager.Build is given, for BaseProtocol's toasts.
package com.ideabus.videodemo.utils;

import android.content.Context;

public class ContextUtils {

    private static Context sContext;

    public static void initApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
