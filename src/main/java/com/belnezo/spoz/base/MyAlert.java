/*
 * Builds and shows the app's alert, picker and choice dialogs from static methods, and wires each
 * dialog's buttons to navigation, a system settings screen or a caller-supplied callback. Most
 * dialogs are non-cancelable, so a button is the only way to close them. Many methods store the
 * dialog they show in the shared myDialog field so that closeAlertDialog can cancel the latest one
 * later. The ranking dialog uses myRankDialog instead, together with a timed auto-close runnable.
 * Methods that go through runOnUiThread may be called from any thread; the others build the dialog
 * on the calling thread and must run on the UI thread.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.MusicMenuActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

/**
 * Holds no instance state; every field is static and shared across activities, so a stored dialog
 * or listener stays referenced until it is replaced or cleared.
 */
public class MyAlert {

    /**
     * Shows a one-button notice that storage is insufficient, with the caller's listener on the
     * button. The dialog is not stored in myDialog, so closeAlertDialog cannot close it.
     */
    public static void showMemorySizeNotEnough(final Activity activity, final DialogInterface.OnClickListener listener){
        // Returning early when the activity is finishing avoids attaching a dialog window to an
        // activity that is being torn down.
        if (activity.isFinishing())
            return;
        // Posting to the UI thread lets callers on worker threads use this method directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(activity.getString(R.string.memory_size_not_enough_500MB))
                        .setPositiveButton(
                                activity.getString(R.string.yes),
                                listener)
                        .show();
            }
        });
    }

    /**
     * Same pattern as showMemorySizeNotEnough but with the download-failed message; the caller's
     * listener decides what follows the button press.
     */
    public static void showDownloadFailed(final Activity activity, final DialogInterface.OnClickListener listener){
        if (activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(activity.getString(R.string.download_failed_Please_try_again))
                        .setPositiveButton(
                                activity.getString(R.string.yes),
                                listener)
                        .show();
            }
        });
    }

    /**
     * Same pattern as showMemorySizeNotEnough but with the network-unstable message; the dialog is
     * not recorded, so only its button closes it.
     */
    public static void showNetworkUnstable(final Activity activity, final DialogInterface.OnClickListener listener){
        if (activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(activity.getString(R.string.network_unstable_unable_to_download))
                        .setPositiveButton(
                                activity.getString(R.string.yes),
                                listener)
                        .show();
            }
        });
    }

    /**
     * Shows a fixed Chinese message about an authorization service error, with an OK button wired
     * to the caller's listener. The text is inline rather than a string resource, so it does not
     * change with the device language.
     */
    public static void showTOPServiceException(final Activity activity, final DialogInterface.OnClickListener listener){
        if (activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage("授權服務異常，請聯絡廠商")
                        .setPositiveButton(
                                activity.getString(R.string.ok),
                                listener)
                        .show();
            }
        });
    }

    /**
     * Shows an arbitrary caller message with one OK button wired to the caller's listener, on the
     * UI thread.
     */
    public static void showIdeabusAddUser(final Activity activity, final String msg, final DialogInterface.OnClickListener listener){
        if (activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(msg)
                        .setPositiveButton(
                                activity.getString(R.string.ok),
                                listener)
                        .show();
            }
        });
    }

    /**
     * Two-button failure dialog whose title and button labels are fixed Chinese strings. The
     * positive "retry" button and the neutral "cancel" button each call their own caller listener,
     * so the caller handles both outcomes.
     */
    public static void showTOPServiceOpened(final Activity activity, final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener listenerCancel){
        if (activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("開通失敗")
                        .setMessage(message)
                        .setPositiveButton("重試", listener)
                        .setNeutralButton("取消", listenerCancel).show();
            }
        });
    }

    /**
     * Latest dialog shown by the methods that record it. closeAlertDialog cancels it, and most
     * button handlers reset it to null. Showing another recorded dialog overwrites this reference
     * without closing the earlier dialog.
     */
    private static AlertDialog myDialog;
    /**
     * Request code passed to startActivityForResult when location settings are opened, so the
     * activity's onActivityResult can tell that result apart from others.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    /**
     * Non-cancelable prompt to connect to the internet: Yes opens Wi-Fi settings and Skip just
     * closes. Builder.show returns the dialog already on screen, and it is kept in myDialog so
     * that the key listener can be attached afterwards. Must be called on the UI thread.
     */
    public static void showNoNetworkAlertPoints(final Context mContext) {
        myDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(mContext.getString(R.string.please_connect_to_the_internet))
                .setNegativeButton(mContext.getString(R.string.skip),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                            }
                        }
                )
                .setPositiveButton(mContext.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                                // mContext must be an Activity context, both for the dialog window
                                // and so that startActivity works without a new-task flag.
                                Intent intent = new Intent(
                                        Settings.ACTION_WIFI_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        }
                )
                .show();

        // Because the dialog is non-cancelable, Back does not dismiss it. This listener handles
        // Back and the Enter and center keys itself and forwards them to MyVariable.NowActivity,
        // which must be set when a key arrives.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog = null;
                    // The result of the activity's onKeyDown becomes this listener's result and
                    // decides whether the Back press counts as handled; the dialog itself is not
                    // dismissed here.
                    return MyVariable.NowActivity.onKeyDown(keyCode, event);
                }

                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // Each press delivers a down event and an up event. Only the down event acts,
                    // and the up event is consumed, so one press opens settings once.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    myDialog = null;
                    // Dismissing here mirrors the Yes button, which then opens Wi-Fi settings in
                    // the same way.
                    dialog.dismiss();
                    Intent intent = new Intent(
                            Settings.ACTION_WIFI_SETTINGS);
                    mContext.startActivity(intent);
                    return MyVariable.NowActivity.onKeyDown(keyCode, event);
                }

                // Other keys return false, so the dialog handles them normally.
                return false;
            }
        });
    }

    /**
     * Identical to showNoNetworkAlertPoints, including the key handling, except for its message
     * string.
     */
    public static void showNoNetworkAlert(final Context mContext) {
        myDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(mContext.getString(R.string.please_connect_to_the_internet2))
                .setNegativeButton(mContext.getString(R.string.skip),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                            }
                        }
                )
                .setPositiveButton(mContext.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                                Intent intent = new Intent(
                                        Settings.ACTION_WIFI_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        }
                )
                .show();

        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog = null;
                    return MyVariable.NowActivity.onKeyDown(keyCode, event);
                }

                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    myDialog = null;
                    dialog.dismiss();
                    Intent intent = new Intent(
                            Settings.ACTION_WIFI_SETTINGS);
                    mContext.startActivity(intent);
                    return MyVariable.NowActivity.onKeyDown(keyCode, event);
                }

                return false;
            }
        });
    }

    /**
     * A null context returns without showing anything. A non-null context must be an Activity,
     * because it is cast in order to check isFinishing; a plain Context throws ClassCastException.
     */
    public static void showNoNetworkDownloadVideoAlert(final Context context) {
        if (context == null || ((Activity) context).isFinishing())
            return;
        // One-button notice; Yes only clears myDialog and lets the dialog close.
        myDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.please_connect_to_the_internet_download_video))
                .setPositiveButton(context.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                            }
                        }
                )
                .show();
    }

    /**
     * Same as showNoNetworkDownloadVideoAlert but with the web-view message and no null or
     * finishing guard, so the context passed in must be live.
     */
    public static void showNoNetworkInWebViewAlert(final Context context) {
        myDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.please_connect_to_the_internet_webview))
                .setPositiveButton(context.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                            }
                        }
                )
                .show();
    }

    /**
     * On Yes the user goes to a menu screen chosen by Global.InDevelopment: the topic menu when it
     * is set, the music menu otherwise. This activity is then finished.
     */
    public static void showDownloadAlert(final Activity mActivity) {
        myDialog =  new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(mActivity.getString(R.string.video_download_again))
                .setPositiveButton(mActivity.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                                if (Global.InDevelopment)
                                    mActivity.startActivity(new Intent(mActivity, TopicMenuActivity.class));
                                else
                                    mActivity.startActivity(new Intent(mActivity, MusicMenuActivity.class));
                                // Finishing after starting the menu removes this screen, so Back
                                // from the menu does not return here.
                                mActivity.finish();
                            }
                        }
                )
                .show();
    }

    /**
     * Same flow as showDownloadAlert, with the cannot-play message.
     */
    public static void showCannotPlayAlert(final Activity mActivity) {
        myDialog =  new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(mActivity.getString(R.string.video_cannot_play))
                .setPositiveButton(mActivity.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Parameter.setCloseDailyTask runs before navigation, so its
                                // effect is already in place when the next menu starts.
                                Parameter.setCloseDailyTask();
                                myDialog = null;
                                if (Global.InDevelopment)
                                    mActivity.startActivity(new Intent(mActivity, TopicMenuActivity.class));
                                else
                                    mActivity.startActivity(new Intent(mActivity, MusicMenuActivity.class));
                                mActivity.finish();
                            }
                        }
                )
                .show();
    }

    /**
     * Cancelable help dialog for a missing permission: Exit finishes the activity, and the
     * settings button opens this app's system details page through startAppSettings.
     */
    public static void showMissingPermissionDialog(final Activity mActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.help));
        builder.setMessage(mActivity.getString(R.string.missing_permission));

        // 拒絕, 退出應用
        builder.setNegativeButton(mActivity.getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                });
        // 設置, 啟動系統設置
        builder.setPositiveButton(mActivity.getString(R.string.android_setting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(mActivity);
                    }
                });

        builder.show();
    }

    /**
     * Like showMissingPermissionDialog, except that Skip keeps the activity open and only shows a
     * short toast built from the missing_location_permission_bluetooth_not_connect string.
     */
    public static void showMissingLocationPermissionDialog(final Activity mActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.help));
        builder.setMessage(mActivity.getString(R.string.missing_location_permission));

        builder.setNegativeButton(mActivity.getString(R.string.skip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.missing_location_permission_bluetooth_not_connect), Toast.LENGTH_SHORT).show();
                    }
                });
        builder.setPositiveButton(mActivity.getString(R.string.android_setting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(mActivity);
                    }
                });

        builder.show();
    }

    /**
     * Asks the user to turn on positioning. Cancel only closes the dialog; OK opens the system
     * location source settings.
     */
    public static void showMissingLocationDialog(final Activity mActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.help));
        builder.setMessage(mActivity.getString(R.string.please_setting_open_positioning));

        builder.setNegativeButton(mActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 設置, 啟動系統設置
        builder.setPositiveButton(mActivity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // startActivityForResult with REQUEST_CODE_LOCATION_SETTINGS lets the
                        // activity be told when the user returns from settings.
                        mActivity.startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
                    }
                });

        builder.show();
    }

    /**
     * Prompt to log in: Yes opens LoginActivity and finishes this activity, and Skip only closes.
     * Both buttons clear myDialog first.
     */
    public static void showNeedLoginAlert(final Activity mActivity){
        myDialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(mActivity.getString(R.string.please_login))
                .setPositiveButton(mActivity.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                                // Finishing after starting login removes this screen, so Back from
                                // login does not return to the prompt.
                                mActivity.finish();

                            }
                        }
                )
                .setNegativeButton(mActivity.getString(R.string.skip),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                            }
                        }
                )
                .show();
    }

    /**
     * Notice with one OK button showing the in_production message; the dialog is recorded in
     * myDialog.
     */
    public static void showUnfinishedFeatures(final Activity activity){
        myDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(activity.getString(R.string.in_production))
                .setPositiveButton(activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myDialog = null;
                            }
                        }
                )
                .show();
    }

    /**
     * Shows caller-supplied error text with the caller's listener on the Yes button. The dialog is
     * recorded in myDialog, so closeAlertDialog can also close it.
     */
    public static void showPairBLEError(final Activity mActivity, final String errorMsg, final DialogInterface.OnClickListener listener){
        if (mActivity.isFinishing())
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myDialog = new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setMessage(errorMsg)
                        .setPositiveButton(
                                mActivity.getString(R.string.yes),
                                listener)
                        .show();
            }
        });
    }

    /**
     * Message dialog with a confirm button wired to the caller's listener. setCancelable is not
     * called, so the dialog stays cancelable by default.
     */
    public static void showContractMessage(final Activity mActivity, final String msg, final DialogInterface.OnClickListener listener){
        if (mActivity.isFinishing())
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // create is used instead of show so that the show listener can be attached before
                // the dialog appears.
                myDialog = new AlertDialog.Builder(mActivity)
                        .setMessage(msg)
                        .setPositiveButton(mActivity.getString(R.string.member_confirm), listener)
                        .create();
                // Under the IsTOP or IsOTT flags, the confirm button is made focusable and becomes
                // the focused view when the dialog is shown.
                if (Global.IsTOP||Global.IsOTT){
                    myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // getButton returns the button only after the dialog is shown, which
                            // is why focus is set inside onShow and not right after create.
                            Button btn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                            btn.setFocusable(true);
                            btn.setFocusableInTouchMode(true);
                            btn.requestFocus();
                        }
                    });
                }
                myDialog.show();
            }
        });
    }

    /**
     * Shows a custom full-width layout with a title, a message and one OK button. The button runs
     * only the caller's listener and does not dismiss the dialog, so the caller must close it, for
     * example with closeAlertDialog, which reaches it through myDialog.
     */
    public static void setBindBleMessage(final Activity mActivity, final String title, final String msg, final View.OnClickListener listener){
        if (mActivity.isFinishing())
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.bluetooth_bind_message, null);
                Button btn_ok=view.findViewById(R.id.ok_btn);
                btn_ok.setOnClickListener(listener);
                TextView topTitleView = view.findViewById(R.id.bindTitle);
                topTitleView.setText(title);
                TextView topMsgView = view.findViewById(R.id.bindMsg);
                topMsgView.setText(msg);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.FullWidthDialogStyle);
                builder.setView(view).setCancelable(false);
                // This local variable shadows the static field; the qualified assignment below is
                // what records the dialog.
                AlertDialog myDialog = builder.create();
                myDialog.show();
                MyAlert.myDialog = myDialog;
            }
        });
    }

    /**
     * Two-button variant of setBindBleMessage for unbinding. Both buttons run only the caller's
     * listeners, so closing the dialog is again left to the caller through closeAlertDialog.
     */
    public static void showUnbindBleMessage(final Activity mActivity, final String msg,  final View.OnClickListener listenerOk, final View.OnClickListener listenerNo){
        if (mActivity.isFinishing())
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.bluetooth_unbind_message, null);
                Button btn_no=view.findViewById(R.id.no_btn);
                btn_no.setOnClickListener(listenerNo);
                Button btn_ok=view.findViewById(R.id.ok_btn);
                btn_ok.setOnClickListener(listenerOk);
                TextView topMsgView = view.findViewById(R.id.unbindMsg);
                topMsgView.setText(msg);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.FullWidthDialogStyle);
                builder.setView(view).setCancelable(false);
                AlertDialog myDialog = builder.create();
                myDialog.show();
                MyAlert.myDialog = myDialog;
            }
        });
    }

    /**
     * Single-wheel picker whose Enter button stores the chosen value through
     * config.setParamWeekGoalCal and then reports it. nowValue is an index into array, not a
     * value. Cancel closes without calling the listener, and the dialog is not recorded in
     * myDialog.
     */
    public static void showOnePickerDialog(final Activity activity, final Config config, String strTitle, final String[] array, int nowValue, String strUnit, String strCancel, String strEnter, final OnDialogHandPutClickListener listener){
        if (activity.isFinishing())
            return;
        // create is called up front so that the view, the focus listeners and the show listener
        // can all be set before show.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundSmallDialogStyle).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_picker1_setting, null);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        final NumberPicker picker1 = (NumberPicker) v.findViewById(R.id.picker1);
        TextView unit_tv = (TextView) v.findViewById(R.id.unit_tv);
        final TextView cancel_tv = (TextView) v.findViewById(R.id.cancel_tv);
        final TextView enter_tv = (TextView) v.findViewById(R.id.enter_tv);

        txtTitle.setText(strTitle);
        txtDate.setText(MyVariable.GatDate());
        // Html.fromHtml lets the unit string carry simple HTML markup, which is rendered rather
        // than shown as tags.
        unit_tv.setText(Html.fromHtml(strUnit));
        cancel_tv.setText(strCancel);
        enter_tv.setText(strEnter);

        picker1.setMinValue(0);     // 下限值設定
        // The picker's values are indices from 0 to length-1, and setDisplayedValues maps them to
        // labels. For array {"1000","2000","3000"} the range is 0 to 2, and nowValue 1 shows
        // "2000".
        picker1.setMaxValue(array.length-1);  // 上限值設定
        picker1.setDisplayedValues(array);  // 設定顯示之內容陣列
        picker1.setValue(nowValue);        // 預設值設定
        picker1.setWrapSelectorWheel(false); // 設定值可否由下限循環至上限，反之亦同。
        // Blocking descendant focus keeps focus on the picker instead of its inner text field, so
        // the value is chosen by scrolling and cannot be typed in.
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The change listener is empty; the value is read only when Enter is pressed.
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){ // 滾輪滾動的監聽器
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
            }
        });
        // Under IsTOP or IsOTT, each focusable element shows a highlight drawable while it has
        // focus and a transparent background otherwise, and the picker takes focus once the dialog
        // is shown.
        if (Global.IsTOP||Global.IsOTT) {
            picker1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker1.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker1.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            cancel_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        cancel_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        cancel_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            enter_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        enter_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        enter_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    picker1.requestFocus();
                }
            });
        }
        // The view is set before show. The click listeners below are attached after show, which
        // still works because clicks can only arrive later.
        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.show();

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        enter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the label at the picker's index. The label must parse as an integer, or
                // Integer.valueOf throws NumberFormatException before the dialog closes. For
                // example, index 1 of {"1000","2000","3000"} stores 2000 and reports "2000".
                String strValue = array[picker1.getValue()];
                config.setParamWeekGoalCal(Integer.valueOf(strValue));
                alertDialog.cancel();
                // The listener is called after the value is stored and the dialog is closed, so it
                // sees the config already updated.
                listener.onDialogClick(true, strValue);
            }
        });
    }

    /**
     * Despite its name, this shows three wheels and reports their labels joined into one string.
     * Each nowValue is an index into its own array. Unlike the one-picker dialog, Cancel reports
     * (false, "") and the dialog is recorded in myDialog.
     */
    public static void showTwoPickerDialog(final Activity activity, String strTitle, final String[] array1, final String[] array2, final String[] array3,
                                           int nowValue1, int nowValue2, int nowValue3, String strCancel, String strEnter, final OnDialogHandPutClickListener listener){
        if (activity.isFinishing())
            return;
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundSmallDialogStyle).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_picker2_setting, null);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        final NumberPicker picker1 = (NumberPicker) v.findViewById(R.id.picker1);
        final NumberPicker picker2 = (NumberPicker) v.findViewById(R.id.picker2);
        final NumberPicker picker3 = (NumberPicker) v.findViewById(R.id.picker3);
        final TextView cancel_tv = (TextView) v.findViewById(R.id.cancel_tv);
        final TextView enter_tv = (TextView) v.findViewById(R.id.enter_tv);

        txtTitle.setText(strTitle);
        txtDate.setText(MyVariable.GatDate());
        cancel_tv.setText(strCancel);
        enter_tv.setText(strEnter);

        picker1.setMinValue(0);     // 下限值設定
        picker1.setMaxValue(array1.length-1);  // 上限值設定
        picker1.setDisplayedValues(array1);  // 設定顯示之內容陣列
        picker1.setValue(nowValue1);        // 預設值設定
        picker1.setWrapSelectorWheel(false); // 設定值可否由下限循環至上限，反之亦同。
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){ // 滾輪滾動的監聽器
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
            }
        });

        picker2.setMinValue(0);     // 下限值設定
        picker2.setMaxValue(array2.length-1);  // 上限值設定
        picker2.setDisplayedValues(array2);  // 設定顯示之內容陣列
        picker2.setValue(nowValue2);        // 預設值設定
        picker2.setWrapSelectorWheel(false); // 設定值可否由下限循環至上限，反之亦同。
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){ // 滾輪滾動的監聽器
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
            }
        });

        picker3.setMinValue(0);     // 下限值設定
        picker3.setMaxValue(array3.length-1);  // 上限值設定
        picker3.setDisplayedValues(array3);  // 設定顯示之內容陣列
        picker3.setValue(nowValue3);        // 預設值設定
        picker3.setWrapSelectorWheel(false); // 設定值可否由下限循環至上限，反之亦同。
        picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){ // 滾輪滾動的監聽器
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.show();

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                listener.onDialogClick(false, "");
            }
        });

        enter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are joined with no separator: "1", "7" and "5" give "175", so the
                // parts can be recovered only if their lengths are known.
                String strValue = array1[picker1.getValue()] + array2[picker2.getValue()] + array3[picker3.getValue()];
                alertDialog.cancel();
                listener.onDialogClick(true, strValue);
            }
        });

        // The dialog is recorded after its listeners are set, so closeAlertDialog can cancel it.
        myDialog = alertDialog;
    }

    /**
     * Callback for the picker and manual-entry dialogs. isOK is false on cancel, and the string
     * holds either the picker labels or the typed text.
     */
    public interface OnDialogHandPutClickListener {
        void onDialogClick(boolean isOK, String qrcode);
    }

    /**
     * Shared listener used by the account-sync and switch-user dialogs. It is set through
     * setOnDialogClickListener and kept until it is replaced, so it must be installed before those
     * dialogs are shown.
     */
    private static OnDialogClickListener onDialogClickListener;
    /**
     * Handler for the current ranking dialog's auto-close timer; it is null when no timer is
     * pending.
     */
    private static Handler myHandler;

    /**
     * Posted by showFinalistsMessage; when it fires, it closes the ranking dialog through
     * closeRankAlertDialog.
     */
    private static Runnable autoCloseDialog = new Runnable() {
        @Override
        public void run() {
            closeRankAlertDialog();
        }
    };

    /**
     * Shows the ranking-finalists message in the purchase-way layout and closes it automatically
     * after a delay. Each button removes the pending timer before closing the dialog, so the
     * runnable does not fire afterwards for this dialog.
     */
    public static void showFinalistsMessage(Activity activity, String strDialogMessage, final OnDialogBillingClickListener listener) {
        if (activity.isFinishing())
            return;

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the UI thread, and the timer then fires there.
        myHandler = new Handler();

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_purchase_way, null);

        TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
        TextView dialog_message = v.findViewById(R.id.dialog_message);
        final TextView dialog_cancel=(TextView) v.findViewById(R.id.dialog_cancel);
        final TextView dialog_hand_put=(TextView) v.findViewById(R.id.dialog_hand_put);
        final TextView dialog_scan_qr=(TextView) v.findViewById(R.id.dialog_scan_qr);

        title_tv.setText(R.string.Get_Ranking_Finalists);
        dialog_message.setText(strDialogMessage);

        // Under IsTOP or IsOTT, only a single OK button remains, and it just closes the dialog;
        // the listener is not called in this branch.
        if (Global.IsTOP||Global.IsOTT){
            // INVISIBLE rather than GONE keeps the hidden buttons' space, so the remaining button
            // stays where the layout places it.
            dialog_cancel.setVisibility(View.INVISIBLE);
            dialog_hand_put.setVisibility(View.INVISIBLE);
            dialog_scan_qr.setText(R.string.Daily_Next_OK);
            dialog_scan_qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHandler != null) {
                        myHandler.removeCallbacks(autoCloseDialog);
                    }
                    // Clearing the handler marks that no timer is pending; closeRankAlertDialog
                    // checks for this before removing callbacks.
                    myHandler = null;
                    alertDialog.cancel();
                }
            });
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dialog_scan_qr.requestFocus();
                }
            });
        } else {
            // Otherwise, Cancel just closes the dialog, and View Ranking closes it and then
            // reports to the listener if one was given. Both buttons are made unfocusable.
            dialog_hand_put.setVisibility(View.INVISIBLE);
            dialog_cancel.setText(R.string.cancel);
            dialog_scan_qr.setText(R.string.View_Ranking);
            dialog_scan_qr.setFocusable(false);
            dialog_cancel.setFocusable(false);
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHandler != null) {
                        myHandler.removeCallbacks(autoCloseDialog);
                    }
                    myHandler = null;
                    alertDialog.cancel();
                }
            });
            dialog_scan_qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHandler != null) {
                        myHandler.removeCallbacks(autoCloseDialog);
                    }
                    myHandler = null;
                    alertDialog.cancel();
                    if (listener != null) {
                        listener.onDialogClick(v, QRCodeBilling.Cancel);
                    }
                }
            });
        }
        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Stored separately from myDialog, so closeRankAlertDialog can close this dialog without
        // touching the general one.
        myRankDialog = alertDialog;
        // Posted after show, so the 60000 ms (one minute) countdown starts once the dialog is on
        // screen.
        myHandler.postDelayed(autoCloseDialog, 60000);
    }

    /**
     * Ranking dialog most recently shown by showFinalistsMessage; it is cancelled by the timer or
     * by closeRankAlertDialog.
     */
    private static AlertDialog myRankDialog;

    /**
     * Asks how to buy. Each of the three buttons closes the dialog and then reports its
     * QRCodeBilling choice (Cancel, HandPutQR or ScanQR) to the listener, if one was given.
     */
    public static void showBillingType(Activity activity, final OnDialogBillingClickListener listener){
        if (activity.isFinishing())
            return;
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_purchase_way, null);

        TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
        TextView dialog_message = v.findViewById(R.id.dialog_message);
        final TextView dialog_cancel=(TextView) v.findViewById(R.id.dialog_cancel);
        final TextView dialog_hand_put=(TextView) v.findViewById(R.id.dialog_hand_put);
        final TextView dialog_scan_qr=(TextView) v.findViewById(R.id.dialog_scan_qr);

        title_tv.setText(R.string.textBuy);
        dialog_message.setText(R.string.text_qrcode_open_msg);
        dialog_cancel.setText(R.string.text_qrcode_open_negative);
        dialog_hand_put.setText(R.string.text_qrcode_open_positive_QRCode);
        dialog_scan_qr.setText(R.string.text_qrcode_open_neutral);

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (listener != null) {
                    listener.onDialogClick(v, QRCodeBilling.Cancel);
                }
            }
        });
        dialog_hand_put.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (listener != null) {
                    listener.onDialogClick(v, QRCodeBilling.HandPutQR);
                }
            }
        });
        dialog_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (listener != null) {
                    listener.onDialogClick(v, QRCodeBilling.ScanQR);
                }
            }
        });

        // Only the IsTOP flag keeps these buttons focusable; with IsOTT alone they lose
        // focusability, as they do when no flag is set.
        if (!Global.IsTOP) {
            dialog_cancel.setFocusable(false);
            dialog_hand_put.setFocusable(false);
            dialog_scan_qr.setFocusable(false);
        }
        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Choices reported by the purchase dialog through OnDialogBillingClickListener.
     */
    public enum QRCodeBilling {
        Cancel, ScanQR, HandPutQR
    }

    /**
     * Text-entry dialog that reuses the logout layout's password field as a plain, visible field
     * for typing a code. Confirm reports (true, typed text), which may be empty, and the negative
     * button reports (false, ""). Standard AlertDialog buttons dismiss the dialog on their own.
     */
    public static void showHandPutQRCode(Activity activity, final OnDialogHandPutClickListener listener) {
        // 購買-手動輸入
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
        final EditText et_password = view.findViewById(R.id.et_password);
        // TYPE_CLASS_TEXT without a password variation shows the text in clear, so the eye toggle
        // below is hidden because there is nothing to reveal.
        et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        et_password.setHint(R.string.text_qrcode_open_hint);
        ImageView iv_eye = view.findViewById(R.id.iv_eye);
        iv_eye.setVisibility(View.GONE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.text_qrcode_open_positive_QRCode).setCancelable(false).setView(view)
                .setPositiveButton(activity.getResources().getString(R.string.member_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onDialogClick(true, et_password.getText().toString());
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.text_qrcode_open_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onDialogClick(false,"");
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * One-button message dialog whose button only closes it; nothing is reported.
     */
    public static void showErrorMessage(Activity activity, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_synchronize_finish, null);

        TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
        TextView dialog_message = v.findViewById(R.id.dialog_message);
        TextView dialog_goNext = v.findViewById(R.id.dialog_goNext);

        title_tv.setText(title);
        dialog_message.setText(message);
        dialog_goNext.setText(R.string.Daily_Next_OK);
        dialog_goNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same layout and button as showErrorMessage, but the button also reports true to the shared
     * onDialogClickListener.
     */
    public static void showAccountSynchronizeFinish(Activity activity, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_synchronize_finish, null);

        TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
        TextView dialog_message = v.findViewById(R.id.dialog_message);
        TextView dialog_goNext = v.findViewById(R.id.dialog_goNext);

        title_tv.setText(title);
        dialog_message.setText(message);
        dialog_goNext.setText(R.string.Daily_Next_OK);
        dialog_goNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(v, true);
                }
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Two-button prompt that reports true for agree and false for cancel to the shared
     * onDialogClickListener. With no listener set, the buttons only close the dialog.
     */
    public static void showAccountNeedSynchronize(Activity activity, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);

        TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
        TextView dialog_message = v.findViewById(R.id.dialog_message);
        TextView dialog_cancel=(TextView) v.findViewById(R.id.dialog_cancel);
        TextView dialog_agree=(TextView) v.findViewById(R.id.dialog_agree);

        title_tv.setText(title);
        dialog_message.setText(message);
        dialog_cancel.setText(R.string.Daily_Next_No);
        dialog_agree.setText(R.string.Daily_Next_OK);

        dialog_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(v, true);
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null){
                    onDialogClickListener.onDialogClick(v, false);
                }
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Asks whether to switch to userName and reports the answer to the shared
     * onDialogClickListener. The work is posted to the UI thread, so the method can be called from
     * any thread.
     */
    public static void showWhetherToSwitchUser(final Activity mAct, final String userName){
        if (mAct.isFinishing())
            return;
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(mAct, R.style.FullNoBackgroundDialogStyle).create();

                View v = LayoutInflater.from(mAct).inflate(R.layout.dialog_common, null);
                TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
                title_tv.setText(mAct.getString(R.string.textSwitchUserTitle));

                TextView dialog_message = (TextView) v.findViewById(R.id.dialog_message);
                // The literal token "$%d" is replaced by plain text substitution, not
                // String.format. "Switch to $%d?" with "user01" becomes "Switch to user01?", and
                // every occurrence of the token is replaced.
                dialog_message.setText(mAct.getString(R.string.textSwitchUserMsg).replace("$%d", userName));
                TextView dialog_cancel=(TextView) v.findViewById(R.id.dialog_cancel);
                dialog_cancel.setText(R.string.text_qrcode_open_negative);
                TextView dialog_agree=(TextView) v.findViewById(R.id.dialog_agree);
                dialog_agree.setText(R.string.Daily_Next_OK);
                dialog_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        if (onDialogClickListener != null){
                            onDialogClickListener.onDialogClick(v, true);
                        }
                    }
                });
                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        if (onDialogClickListener != null){
                            onDialogClickListener.onDialogClick(v, false);
                        }
                    }
                });

                alertDialog.setView(v);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Single-button form of the common dialog: the cancel button is hidden, gravity (a Gravity
     * constant) aligns the message text, and the button reports true to the given listener.
     */
    public static void showCommonOneOptionsAlert(final Activity mAct, final String title, final String msg, final String enter, final int gravity, final OnDialogClickListener listener){
        if (mAct.isFinishing())
            return;
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(mAct, R.style.FullNoBackgroundDialogStyle).create();

                View v = LayoutInflater.from(mAct).inflate(R.layout.dialog_common, null);
                TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
                title_tv.setText(title);

                TextView dialog_message = (TextView) v.findViewById(R.id.dialog_message);
                dialog_message.setText(msg);
                dialog_message.setGravity(gravity);
                TextView dialog_agree=(TextView) v.findViewById(R.id.dialog_agree);
                dialog_agree.setText(enter);
                TextView dialog_cancel=(TextView) v.findViewById(R.id.dialog_cancel);
                // INVISIBLE keeps the cancel slot's space, so the agree button stays where the
                // two-button layout places it.
                dialog_cancel.setVisibility(View.INVISIBLE);
                dialog_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        if (listener != null){
                            listener.onDialogClick(v, true);
                        }
                    }
                });

                alertDialog.setView(v);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Two-button common dialog that reports true for the enter button and false for the cancel
     * button to the given listener.
     */
    public static void showCommonTwoOptionsAlert(final Activity mAct, final String title, final String msg, final String enter, final String cancel, int gravity, final OnDialogClickListener listener){
        if (mAct.isFinishing())
            return;
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(mAct, R.style.FullNoBackgroundDialogStyle).create();

                View v = LayoutInflater.from(mAct).inflate(R.layout.dialog_common, null);
                TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
                title_tv.setText(title);

                TextView dialog_message = (TextView) v.findViewById(R.id.dialog_message);
                dialog_message.setText(msg);
                TextView dialog_cancel=(TextView) v.findViewById(R.id.dialog_cancel);
                dialog_cancel.setText(cancel);
                final TextView txtAgree=(TextView) v.findViewById(R.id.dialog_agree);
                txtAgree.setText(enter);
                txtAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        if (listener != null){
                            listener.onDialogClick(v, true);
                        }
                    }
                });
                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        if (listener != null){
                            listener.onDialogClick(v, false);
                        }
                    }
                });

                // Under IsTOP or IsOTT, the agree button takes focus when the dialog is shown;
                // otherwise both buttons are made unfocusable.
                if (Global.IsTOP||Global.IsOTT){
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            txtAgree.setFocusable(true);
                            txtAgree.setFocusableInTouchMode(true);
                            txtAgree.requestFocus();
                        }
                    });
                } else {
                    txtAgree.setFocusable(false);
                    dialog_cancel.setFocusable(false);
                }

                alertDialog.setView(v);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Shows a message and one button. The button cancels the dialog and reports true only when a
     * listener was given, since both steps sit inside the null check.
     */
    public static void showNMNS_QRCode_dialog(Activity activity, final OnDialogClickListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullWidthDialogStyle).create();

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_nmns_qrcode, null);
        TextView nmns_msg = view.findViewById(R.id.nmns_msg);
        TextView nmns_btn = view.findViewById(R.id.nmns_btn);
        // The string resource is parsed as HTML, so its markup is rendered.
        nmns_msg.setText(Html.fromHtml(activity.getString(R.string.nmns_grcode)));
        nmns_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    alertDialog.cancel();
                    listener.onDialogClick(v, true);
                }
            }
        });

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shows a competition group's name, goal message, end date and QR image. Tapping the URL text
     * or the image opens getQrCodeURL while the dialog stays open; Close behaves like the button
     * in showNMNS_QRCode_dialog.
     */
    public static void showJoinIdeabusLineDialog(final Activity activity, final CompetitionGroupData competitionGroupData, final OnDialogClickListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_join_line_qrcode, null);

        ImageView imageLineQRCode = view.findViewById(R.id.imageLineQRCode);
        TextView comGroup_name = view.findViewById(R.id.comGroup_name);
        TextView comGroup_rule = view.findViewById(R.id.comGroup_rule);
        TextView comGroup_endDay = view.findViewById(R.id.comGroup_endDay);
        TextView textURL = view.findViewById(R.id.textURL);
        final Button btnClose = view.findViewById(R.id.btnClose);

        comGroup_name.setText(competitionGroupData.getActivity_name());
        comGroup_rule.setText(competitionGroupData.getCompetitionGoalMessage(activity));
        comGroup_endDay.setText(competitionGroupData.getEnd_date());
        // getImageIcon is used as a drawable resource id, so it must name an existing resource.
        imageLineQRCode.setImageResource(competitionGroupData.getImageIcon());
        textURL.setText(Html.fromHtml(competitionGroupData.getQrcodeURLHtml()));

        textURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // ACTION_VIEW on the parsed URI lets the system pick an app that handles it;
                // startActivity throws ActivityNotFoundException if no app does.
                intent.setData(Uri.parse(competitionGroupData.getQrCodeURL()));
                activity.startActivity(intent);
            }
        });

        imageLineQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(competitionGroupData.getQrCodeURL()));
                activity.startActivity(intent);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    alertDialog.cancel();
                    listener.onDialogClick(v, true);
                }
            }
        });
        if (Global.IsTOP||Global.IsOTT){
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    btnClose.setFocusable(true);
                    btnClose.setFocusableInTouchMode(true);
                    btnClose.requestFocus();
                }
            });
        } else {
            btnClose.setFocusable(false);
        }

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Callback for yes/no dialogs: isOK is true for the confirming button and false for cancel,
     * and view is the clicked button.
     */
    public interface OnDialogClickListener{
        public void onDialogClick(View view, boolean isOK);
    }

    /**
     * Callback for the purchase dialogs, passing the clicked view and the chosen QRCodeBilling.
     */
    public interface OnDialogBillingClickListener {
        public void onDialogClick(View view, QRCodeBilling qrCodeBilling);
    }

    /**
     * Cancels the dialog last stored in myDialog, if it is still showing. Dialogs from methods
     * that do not store themselves are unaffected, and the field itself is not cleared here.
     */
    public static void closeAlertDialog(){
        if (myDialog!=null && myDialog.isShowing()){
            myDialog.cancel();
        }
    }

    /**
     * Removes any pending auto-close timer before cancelling the ranking dialog, so a call from
     * the timer, a button or elsewhere leaves no callback queued. Does nothing when no ranking
     * dialog is showing.
     */
    public static void closeRankAlertDialog() {
        if (myHandler != null) {
            myHandler.removeCallbacks(autoCloseDialog);
        }
        myHandler = null;
        if (myRankDialog != null && myRankDialog.isShowing()) {
            myRankDialog.cancel();
        }
    }

    /**
     * Opens this app's page in system settings, where permissions can be granted.
     */
    public static void startAppSettings(Activity mActivity) {
        // Logged only when MyVariable.deBugMode is on.
        if (MyVariable.deBugMode) Log.d("測試0908", "MyAlert,startAppSettings");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details screen is chosen by a package URI: with package name com.belnezo.spoz the
        // data is "package:com.belnezo.spoz".
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        mActivity.startActivity(intent);
    }

    /**
     * Replaces the shared listener for all later account-sync and switch-user dialogs. Passing
     * null turns their callbacks off, while their buttons still close the dialog.
     */
    public static void setOnDialogClickListener(OnDialogClickListener listener){
        onDialogClickListener = listener;
    }

}
