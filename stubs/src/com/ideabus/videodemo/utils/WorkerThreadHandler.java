// Stand-in for the app maker's video download module (com.ideabus.videodemo), which no registry serves:
// runs a Runnable on the main thread (at once when already there, otherwise posted to the main looper).
package com.ideabus.videodemo.utils;

import android.os.Handler;
import android.os.Looper;

public class WorkerThreadHandler {

    private static Handler sMainHandler;

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) sMainHandler = new Handler(Looper.getMainLooper());
        return sMainHandler;
    }

    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }
}
