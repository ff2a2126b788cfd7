/*
 * Catches uncaught exceptions process-wide once init has run: each crash is written to its own
 * text file under the app's files directory, and then passed on to the handler that was installed
 * before. Only one instance exists, through getInstance. init must run before a crash for anything
 * to be recorded, and the stored Context is where the file goes.
 */
package com.belnezo.spoz.helper;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 閃退紀錄: an uncaught exception is written to files/crash/crash-yyyyMMdd-HHmmss.txt, then handed
 * on to the handler that was there before.
 */
public class CrashRecordHelper implements Thread.UncaughtExceptionHandler {
    private static CrashRecordHelper instance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashRecordHelper() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized CrashRecordHelper getInstance() {
        if (instance == null)
            instance = new CrashRecordHelper();
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // Without this check a second init call would save this object as its own previous
        // handler, and uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        saveCrashRecord(thread, throwable);
        // The earlier handler runs only after the file is written, so the record exists before the
        // process is ended.
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, throwable);
    }

    private void saveCrashRecord(Thread thread, Throwable throwable) {
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            // If the directory cannot be made, the record is skipped silently and the crash is
            // still passed on.
            if (!dir.exists() && !dir.mkdirs())
                return;
            // Names have second resolution, so two crashes in the same second write to the same
            // name and the later one replaces the earlier.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
            writer.println("time=" + time);
            writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
            writer.println("thread=" + thread.getName());
            // Writes the full stack trace, including any chain of causes.
            throwable.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            // Any failure while writing, including a null Context before init, is only printed, so
            // the previous handler still gets the crash.
            e.printStackTrace();
        }
    }
}
