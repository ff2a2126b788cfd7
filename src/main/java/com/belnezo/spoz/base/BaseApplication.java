/*
 * Sets up process-wide state when the app starts: a network flag, language codes, crash recording,
 * logging, a video download cache folder, and a first-run copy of a bundled database. Lifecycle
 * callbacks add each created activity to a list and drop it on destroy, and the finish methods use
 * that list to close screens by class. The static network flag and language codes are recomputed
 * whenever any activity starts or resumes, so other code reads them through the static fields
 * rather than calling a method.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.ideabus.videodemo.VideoDownloadConfig;
import com.ideabus.videodemo.VideoDownloadManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.helper.CrashRecordHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import util.BaseUtils;

public class BaseApplication extends Application {
    /**
     * Holds every activity created and not yet destroyed, in creation order, as kept up by the
     * lifecycle callbacks.
     */
    private List<Activity> mActivities;

    public static boolean isNetworkConnected;
    public static String language;//jp/cn/tw/vi/en
    public static String song_language;//jp/tw/en

    public BaseApplication() {
        mActivities = new LinkedList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkNetworkConnected();
        getLanguage();
        CrashRecordHelper.getInstance().init(getApplicationContext());
        Logger.addLogAdapter(new AndroidLogAdapter(){
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });
        registerActivityListener();

        // The video cache lives in a videoData folder inside the app's private files directory; it
        // is created only if missing.
        File file = new File(getFilesDir().getAbsolutePath() + "/videoData");
        if (!file.exists()) {
            file.mkdir();
        }
        // The first two timeouts are both 2*60*1000 = 120000, with up to three downloads running
        // at once.
        VideoDownloadConfig config = new VideoDownloadManager.Build(this)
                .setCacheRoot(file.getAbsolutePath())
                .setTimeOut(2*60*1000, 2*60*1000)
                .setConcurrentCount(3)
                .setIgnoreCertErrors(false)
                .setShouldM3U8Merged(false)
                .buildConfig();
        VideoDownloadManager.getInstance().initConfig(config);//Video download setting
        VideoDownloadManager.setLogUtilsMode(MyVariable.deBugMode);

        // Asking for a database named " " gives the databases folder plus a trailing space;
        // dropping spaces leaves the folder path ending in a separator, e.g. ".../databases/ "
        // becomes ".../databases/", so "Spoz" lands inside it.
        String sPath_database=getDatabasePath(" ").getAbsolutePath().replace(" ","");
        File spoz_file=new File(sPath_database+"Spoz");
        // The copy runs only when the file is absent, so an existing database is never overwritten
        // on later launches.
        if(!spoz_file.exists()){
            RawDB_To_File(sPath_database+"Spoz");//spoz database to "Spoz"
        }
    }
    private int getSPOZDBName(){
        int dbName=R.raw.spoz;
        //spoz community spoz_type=3
        //spoz community spoz_type=4
        String spoz_type=getString(R.string.spoz_type);
        // The spoz_type string resource picks the bundled file: "3" or "4" chooses spoz_community,
        // and any other value keeps spoz.
        if(spoz_type.contentEquals("3")||spoz_type.contentEquals("4")){
            dbName=R.raw.spoz_community;
        }
        return dbName;
    }
    private boolean RawDB_To_File(String filename) {
        try (InputStream is =getResources().openRawResource(getSPOZDBName());
             FileOutputStream fos = new FileOutputStream(filename)) {
            byte[] buffer = new byte[5 * 1024];//5k
            int count=0;
            // Copies in 5 KB chunks until read returns -1 at the end of the resource.
            while((count = is.read(buffer)) > 0){
                fos.write(buffer,0,count);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            // A failed copy deletes the partial file, so the existence check in onCreate tries the
            // copy again on the next launch.
            new File(filename).delete();
            return false;
        }
        return true;
    }
    private void addActivityToStack(Activity activity) {
        mActivities.add(activity);
    }
    private void removeActivityFromStack(Activity activity) {
        mActivities.remove(activity);
    }
    public void finishActivity(Class<?> cls){
        for (Activity activity : mActivities) {
            // Matching uses the simple class name, so activities of different classes with the
            // same simple name are all finished.
            if (activity.getClass().getSimpleName().equals(cls.getSimpleName())) {
                activity.finish();
            }
        }
    }
    /**
     * Finishes every tracked activity whose simple class name matches none of the given classes;
     * with no classes passed, all of them are finished.
     */
    public void finishOtherActivity(Class<?>... cls){
        boolean isEqualsClass;
        for (Activity activity : mActivities) {
            isEqualsClass=false;
            for (Class<?> classSame : cls) {
                if (activity.getClass().getSimpleName().equals(classSame.getSimpleName())) {
                    isEqualsClass = true;
                    break;
                }
            }
            if(!isEqualsClass){//means current Activity isn't same Classes, you need to finish it
                activity.finish();
            }
        }
    }
    /**Destroy all Activity*/
    public void finishAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        // The list is cleared here instead of waiting for each destroy callback to remove its
        // entry.
        mActivities.clear();
    }

    private void registerActivityListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (MyVariable.deBugMode)
                Log.i("BaseApplication", "onActivityCreated() = " + activity.getClass().getSimpleName());
                addActivityToStack(activity);
                printAllActivityStack();
            }
            @Override
            public void onActivityStarted(Activity activity) {
                // Refreshing on both start and resume keeps isNetworkConnected current each time a
                // screen comes to the front.
                checkNetworkConnected();
            }
            @Override
            public void onActivityResumed(Activity activity) {
                checkNetworkConnected();
                // Re-reading the locale on resume picks up a language change made in system
                // settings while the app was in the background.
                getLanguage();
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityStopped(Activity activity) {
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (MyVariable.deBugMode)
                Log.i("BaseApplication", "onActivityDestroyed() = " + activity.getClass().getSimpleName());
                removeActivityFromStack(activity);
            }
        });
    }

    public void printAllActivityStack() {
    }


    private void checkNetworkConnected() {
		// When Global.IsTOP is true, the flag is forced to true without checking the network.
		if(Global.IsTOP==true){
			isNetworkConnected=true;
		}else {
			isNetworkConnected = BaseUtils.isNetworkAvailable(this);
		}
    }
    private void getLanguage(){

        // Maps the system locale to two codes, e.g. zh with CN gives language cn and song_language
        // tw, zh with TW gives tw and tw, vi gives vi and en, and fr gives en and en.
        String syslanguage=Locale.getDefault().getLanguage();
        String sysCountry=Locale.getDefault().getCountry();
        if(syslanguage.equals("ja")){
            song_language="jp";
            language="jp";
        }else if(syslanguage.equals("zh")){
            song_language="tw";
            if(sysCountry.equals("CN")) {
                language="cn";
            }else{
                language="tw";
            }
        }else if(syslanguage.equals("vi")){
            song_language="en";
            language="vi";
        }else{
            language="en";
            song_language="en";
        }
        if (MyVariable.deBugMode) Log.d("測試BaseApp","20240529 syslanguage="+syslanguage);
        if (MyVariable.deBugMode) Log.d("測試BaseApp","20240529 sysCountry="+sysCountry);
        if (MyVariable.deBugMode) Log.d("測試BaseApp","20240529 Language="+language);
        if (MyVariable.deBugMode) Log.d("測試BaseApp","20240529 song_Language="+song_language);
    }
}
