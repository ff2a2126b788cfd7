/*
 * Shows one of three modal, non-cancelable dialogs that share one layout. The first is a member
 * picker with confirm, unbind and cancel buttons. The second confirms a single body item and shows
 * its icon and message. The third is a status view where only cancel can be pressed. All state is
 * static, so only the most recently shown dialog is tracked in myDialog, and every button cancels
 * its dialog and then reports to the one shared OnDialogClickListener. textBodyBindState points at
 * the text view of the latest body dialog. The update methods write into it, and they do nothing
 * once a button press or closeAlertDialog has cleared it.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class MyAlertBind {

    private BLECommunityDeviceData deviceData;

    public BLECommunityDeviceData getDeviceData() {
        return this.deviceData;
    }

    public void setBLECommunityDeviceData(BLECommunityDeviceData deviceData) {
        this.deviceData = deviceData;
    }

    public enum DEVICES_BLE {PAIR, UNBIND, CANCEL}

    private static MyAlertBind_Adapter adapter = null;
    private static ArrayList<MemberData> userList = new ArrayList<>();
    private static AlertDialog myDialog = null;

    /**
     * Target of the update methods. Both body dialogs set it, and their buttons and
     * closeAlertDialog reset it to null, so status updates that arrive after closing are dropped.
     */
    private static TextView textBodyBindState = null;
    /**
     * nowSelect is the member passed to the listener on confirm or unbind. showBind seeds it with
     * the preselected member, so confirming without tapping a row returns that member, or null if
     * none was given.
     */
    private static MemberData initSelect, nowSelect;
    /**
     * Icon and resource id from the last HTML update. setUpdateMessage reuses them to keep the
     * icon in front of new text, and closeAlertDialog does not reset them.
     */
    private static Drawable imgDrawable;
    private static int imgId;

    /**
     * Makes the tapped row the only chosen one. For three members and a tap on position 1, the
     * flags become false, true, false, nowSelect becomes the second member, and the adapter is
     * reloaded so the rows redraw. It reads the static userList, so it acts on whichever list
     * showBind last received.
     */
    private static AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickPosition, long id) {
            for (int i = 0; i < userList.size(); i++) {
                if (i == clickPosition) {
                    nowSelect = userList.get(i);
                    userList.get(i).setIsChoose(true);
                } else {
                    userList.get(i).setIsChoose(false);
                }
            }
            adapter.setData(userList);
        }
    };

    /**
     * Called once per button press, after the dialog is cancelled. memberData is null for CANCEL
     * and for every press in the two body dialogs.
     */
    public interface OnDialogClickListener {
        void onDialogClick(View view, MyAlertBind.DEVICES_BLE devices_ble, MemberData memberData);
    }

    private static OnDialogClickListener onDialogClickListener;

    /**
     * Stores into a static field, so the last listener set through any instance receives the
     * callbacks of all dialogs.
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }

    /**
     * The caller's list is stored by reference, not copied, so row taps change the chosen flags on
     * the caller's own MemberData objects.
     */
    public static void showBind(Context context, ArrayList<MemberData> listUser, MemberData selectMemberId) {
        initSelect = selectMemberId;
        nowSelect = selectMemberId;

        userList = listUser;

        View Layout_Dialog = LayoutInflater.from(context).inflate(R.layout.bluetooth_item_paired, null);
        Button cancel_btn = (Button) Layout_Dialog.findViewById(R.id.cancel_btn);
        Button connect_btn = (Button) Layout_Dialog.findViewById(R.id.connect_btn);
        Button unbind_btn = (Button) Layout_Dialog.findViewById(R.id.unbind_btn);

        connect_btn.setText(R.string.member_confirm);

        ListView listBluetoothDevice = (ListView) Layout_Dialog.findViewById(R.id.ListPair);
        adapter = new MyAlertBind_Adapter(context);
        adapter.setData(userList);

        listBluetoothDevice.setAdapter(adapter);
        listBluetoothDevice.setOnItemClickListener(listener);


        AlertDialog.Builder myReConstructed = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        myReConstructed.setView(Layout_Dialog)
                .setCancelable(false);
        final AlertDialog dialog = myReConstructed.create();

        // On Global.IsTOP or IsOTT builds, the confirm button takes focus once the window is
        // shown, so key navigation starts there. Otherwise both buttons are made unfocusable.
        if (Global.IsTOP || Global.IsOTT) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    connect_btn.requestFocus();
                }
            });
        } else {
            cancel_btn.setFocusable(false);
            connect_btn.setFocusable(false);
        }
        dialog.show();

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view, DEVICES_BLE.CANCEL, null);
                }
            }
        });
        // Reports nowSelect, which is either the member from the last row tap or the preselected
        // one.
        connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view, DEVICES_BLE.PAIR, nowSelect);
                }
            }
        });
        unbind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view, DEVICES_BLE.UNBIND, nowSelect);
                }
            }
        });

        // Kept so closeAlertDialog can cancel this dialog. Any earlier dialog reference is
        // replaced.
        myDialog = dialog;
    }

    /**
     * Replaces the list with one body item and its icon and message, and leaves only confirm and
     * cancel. The message view becomes textBodyBindState, so later updates replace the message.
     */
    public static void setShowOneBodyBind(Context context, int selectDivice, String BodyItemTitle, String BodyItemMsg, int bodyItemImgId) {

        View Layout_Dialog = LayoutInflater.from(context).inflate(R.layout.bluetooth_item_paired, null);

        Button cancel_btn = (Button) Layout_Dialog.findViewById(R.id.cancel_btn);
        Button connect_btn = (Button) Layout_Dialog.findViewById(R.id.connect_btn);
        Button unbind_btn = (Button) Layout_Dialog.findViewById(R.id.unbind_btn);
        unbind_btn.setVisibility(View.GONE);


        TextView title = (TextView) Layout_Dialog.findViewById(R.id.titleView);

        CharSequence titleBind = context.getResources().getText(R.string.textTitleUserBindLocation);
        // Fills the title template by literal replacement, not String.format: every %$d becomes
        // the device number and every %$s the item title. For example, selectDivice 2 and title
        // Knee turn "Device %$d: %$s" into "Device 2: Knee". A null title throws inside replace.
        title.setText(titleBind.toString().replace("%$d", String.valueOf(selectDivice)).replace("%$s", BodyItemTitle));

        ListView listBluetoothDevice = (ListView) Layout_Dialog.findViewById(R.id.ListPair);
        listBluetoothDevice.setVisibility(View.GONE);

        LinearLayout layoutBing = (LinearLayout) Layout_Dialog.findViewById(R.id.layoutBing);
        layoutBing.setVisibility(View.VISIBLE);

        ImageView imgBind = (ImageView) Layout_Dialog.findViewById(R.id.imgBindIcon);
        imgBind.setImageResource(bodyItemImgId);

        TextView textBind = (TextView) Layout_Dialog.findViewById(R.id.textBindMsg);
        textBind.setVisibility(View.VISIBLE);
        textBind.setText(BodyItemMsg);
        textBodyBindState = textBind;

        AlertDialog.Builder myReConstructed = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        myReConstructed.setView(Layout_Dialog)
                .setCancelable(false);

        final AlertDialog dialog = myReConstructed.create();
        if (Global.IsTOP || Global.IsOTT) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    connect_btn.requestFocus();
                }
            });
        } else {
            cancel_btn.setFocusable(false);
            connect_btn.setFocusable(false);
        }
        dialog.show();

        connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before cancelling so that status updates arriving after the press no
                // longer write to the closed dialog's view.
                MyAlertBind.textBodyBindState = null;
                dialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view, DEVICES_BLE.PAIR, null);
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyAlertBind.textBodyBindState = null;
                dialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view, DEVICES_BLE.CANCEL, null);
                }
            }
        });
        myDialog = dialog;
    }

    /**
     * Shows a status-only dialog. The list and unbind button are GONE and confirm is INVISIBLE,
     * which hides it but keeps its space, so only cancel can be pressed. The search text view
     * becomes the target of the update methods.
     */
    public static void setShowBodyBind(Context context, int selectDivice, String BodyItemTitle) {

        View Layout_Dialog = LayoutInflater.from(context).inflate(R.layout.bluetooth_item_paired, null);

        Button cancel_btn = (Button) Layout_Dialog.findViewById(R.id.cancel_btn);
        Button connect_btn = (Button) Layout_Dialog.findViewById(R.id.connect_btn);
        Button unbind_btn = (Button) Layout_Dialog.findViewById(R.id.unbind_btn);
        unbind_btn.setVisibility(View.GONE);

        connect_btn.setVisibility(View.INVISIBLE);

        TextView title = (TextView) Layout_Dialog.findViewById(R.id.titleView);

        CharSequence textBind = context.getResources().getText(R.string.textTitleUserBindLocation);
        title.setText(textBind.toString().replace("%$d", String.valueOf(selectDivice)).replace("%$s", BodyItemTitle));

        ListView listBluetoothDevice = (ListView) Layout_Dialog.findViewById(R.id.ListPair);
        listBluetoothDevice.setVisibility(View.GONE);

        TextView textSearch = (TextView) Layout_Dialog.findViewById(R.id.textSearch);
        textSearch.setVisibility(View.VISIBLE);
        textBodyBindState = textSearch;

        AlertDialog.Builder myReConstructed = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        myReConstructed.setView(Layout_Dialog)
                .setCancelable(false);

        final AlertDialog dialog = myReConstructed.create();
        if (Global.IsTOP || Global.IsOTT) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    connect_btn.requestFocus();
                }
            });
        } else {
            cancel_btn.setFocusable(false);
            connect_btn.setFocusable(false);
        }
        dialog.show();

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyAlertBind.textBodyBindState = null;
                dialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view, DEVICES_BLE.CANCEL, null);
                }
            }
        });
        myDialog = dialog;
    }

    /**
     * Plain-text status update. It is ignored when no body dialog is open.
     */
    public static void setUpdateSearchState(String strState) {
        if (textBodyBindState != null) {
            textBodyBindState.setText(strState);
        }
    }

    /**
     * Puts an icon before the status text. The resource id is written as the img source and parsed
     * back to an int by the image getter. For example, resId 42 gives "<img src = '42'>  text",
     * and the getter loads drawable 42 as a square with about_row_height on each side. Below API
     * 24 only the text is set and imgId is left unchanged.
     */
    public static void setUpdateImageAndSearchState(final Context context, String strState, int resId) {
        final String strHtml = "<img src = '" + resId + "'>  " + strState;
        if (textBodyBindState != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                imgId = resId;
                textBodyBindState.setText(HtmlCompat.fromHtml(strHtml, HtmlCompat.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String id) {
                        Drawable drawable;
                        int rid = Integer.parseInt(id);
                        drawable = context.getResources().getDrawable(rid, null);
                        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.about_row_height), context.getResources().getDimensionPixelSize(R.dimen.about_row_height));
                        // Remembered so that setUpdateMessage knows an icon is in use.
                        imgDrawable = drawable;
                        return drawable;
                    }
                }, null));
            } else {
                textBodyBindState.setText(strState);
            }
        }
    }

    /**
     * Replaces the text but keeps the last icon. If an icon was loaded before and the API level is
     * 24 or higher, the stored id is rendered again, this time at a fixed 100 by 100 pixels.
     * Otherwise only plain text is set.
     */
    public static void setUpdateMessage(final Context context, String strState) {
        if (textBodyBindState == null) {
            return;
        }
        if (imgDrawable != null) {
            final String strHtml = "<img src = '" + imgId + "'>  " + strState;
            if (Build.VERSION.SDK_INT >= 24) {
                textBodyBindState.setText(Html.fromHtml(strHtml, HtmlCompat.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String id) {
                        Drawable drawable;
                        int rid = Integer.parseInt(id);
                        drawable = context.getResources().getDrawable(rid, null);
                        drawable.setBounds(0, 0, 100, 100);
                        imgDrawable = drawable;
                        return drawable;
                    }
                }, null));
                return;
            }
        }
        textBodyBindState.setText(strState);
    }

    /**
     * Clears the status target first so that later updates stop, then cancels the most recently
     * shown dialog if there is one.
     */
    public static void closeAlertDialog() {
        textBodyBindState = null;
        if (myDialog != null) {
            myDialog.cancel();
        }
    }

}
