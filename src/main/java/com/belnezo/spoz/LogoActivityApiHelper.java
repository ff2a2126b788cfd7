/*
 * Static pass-throughs, each calling one platform method on the given activity, or the
 * NotificationChannel constructor, and returning its result unchanged. checkSelfPermission,
 * requestPermissions and getColor exist only from Android 6, getDataDir from 7 and
 * NotificationChannel from 8, so callers need a Build.VERSION check first.
 */
package com.belnezo.spoz;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnezo.spoz.base.BaseActivity;

import java.io.File;

public final class LogoActivityApiHelper {

    static public int checkPermission(BluetoothActivityCommunity bluetoothActivity, String permission) {
        return bluetoothActivity.checkSelfPermission(permission);
    }

    static public int getColorResource(BaseActivity act,int resource){
        return act.getColor(resource);
    }

    static public void requestPermissions(BluetoothActivityCommunity act, String[] permissions, int requestCode){
        act.requestPermissions(permissions,requestCode);
    }

    static public void empty(){
    }

    static public NotificationChannel createNotificationChannel(String id, CharSequence name, int importance){
        return new NotificationChannel(id,name,importance);
    }

    /**
     * The int is the flags argument of registerReceiver, such as RECEIVER_EXPORTED or
     * RECEIVER_NOT_EXPORTED; the result is the matching sticky intent, or null.
     */
    static public Intent registerReceiverWithFlags(TrainingResultActivity act, BroadcastReceiver receiver, IntentFilter filter, int exported){
        return act.registerReceiver(receiver,filter,exported);
    }

    static public File getDataDirectory(SettingActivity settingActivity){
        return settingActivity.getDataDir();
    }
}
