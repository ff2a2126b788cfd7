/*
 * Turns alarm broadcasts into messages for the user; the "msg" extra chooses between the exercise
 * reminder and the notice for a week without use. On TOP or OTT devices the text is sent as a push
 * through ApiConnection, and the device is registered first if Config says it is not yet
 * registered. On other devices NotificationHelper shows it locally. The reminder only fires while
 * alarms are enabled, and it then schedules itself again through MyVariable.setOnAlarmSetup.
 */
package com.belnezo.spoz.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.helper.NotificationHelper;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

public class PlayAlarmReceiver extends BroadcastReceiver{
    public static final String BC_ACTION = "com.belnezo.action.BC_ACTION";
    public static final String BW_ACTION = "com.belnezo.action.BW_ACTION";
    /**
     * Kept in a field so the registration callback can still read the address after setTOPPush has
     * returned.
     */
    private String macAddress = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        Config config = Config.getInstance(context);

        // The intent must carry a msg extra, since contentEquals is called on it directly.
        if(msg.contentEquals("spoz_alarm")){
            if (config.getIsEnableAlarm()) {
                if (Global.IsTOP || Global.IsOTT) {
                    setTOPPush(config, context.getString(R.string.alarmMsg));
                } else {
                    NotificationHelper.show(context, context.getString(R.string.alarmMsg));
                }

                // 重新設定這時段的鬧鈴提醒
                MyVariable.setOnAlarmSetup(context, config.getAlarmReminderTime());
            }
        }else if(msg.contentEquals("spoz_not_use_for_week")){
            if (Global.IsTOP || Global.IsOTT) {
                setTOPPush(config, context.getString(R.string.alarmNotUseMsg));
            } else {
                NotificationHelper.show(context, context.getString(R.string.alarmNotUseMsg));
            }
        }
    }

    private void setTOPPush(Config config, final String msg) {
        macAddress = config.getTOPMacAddress();

        if (config.getIsTOPPushRegistration()){
            // 已註冊過, 立即推播
            ApiConnection.setTOPSendPush(macAddress, msg,null);
        } else {
            // 尚未註冊過, 先註冊
            ApiConnection.setTOPUserRegistrationPush(macAddress, config, new ApiConnection.OnTOPPushResponse() {
                // The push is sent only after registration succeeds. Both failure callbacks are
                // empty, so a failed registration sends nothing.
                @Override
                public void onRequestSuccess() {
                    ApiConnection.setTOPSendPush(macAddress, msg,null);
                }

                @Override
                public void onNetworkOrServerFailed(String message) {

                }

                @Override
                public void onRequestFail(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * True when Time equals the zero-padded hour and minute; for example 7 and 5 match "07:05".
     */
    private boolean CompareTime(int hour, int min,String Time){
        return Time.contentEquals(getFillInZero(hour)+":"+getFillInZero(min));
    }

    /**
     * Pads single-digit values, so 5 becomes "05" and 12 stays "12".
     */
    private String getFillInZero(int mValue){
        return mValue<10?"0"+mValue:String.valueOf(mValue);
    }
}
