/*
 * Shows a device list dialog that fills up as scan results arrive through setData, in PAIR or
 * UNBIND mode chosen beforehand with setPair. In PAIR mode only devices named SP or SP00 are
 * listed, and the user picks one before pressing connect. In UNBIND mode any device is accepted
 * and selected at once, and a timer reports it to the listener one second later while the connect
 * button stays hidden. All state is static, so one dialog at a time is tracked. The buttons only
 * notify the listener, and the dialog closes only through closeAlertDialog.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.ScanBindBleData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyAlertPair {
    private static String TAG = "MyAlertPair";

    public enum DEVICES_BLE {PAIR, UNBIND}

    private static MyAlertPair_Adapter adapter = null;
    private static ArrayList<ScanBindBleData> listMAC = new ArrayList<>();
    private static String SelectMAC = "";
    private static AlertDialog myDialog = null;
    private static TextView textSearch;
    /**
     * Read when showPair builds the dialog and on every setData. It is null until setPair is
     * called, and null is treated like any mode other than PAIR.
     */
    private static DEVICES_BLE devicesBle;
    /**
     * Pending auto-report timer. It is non-null while a report is scheduled and is guarded by the
     * class lock.
     */
    private static Timer unbindTimer = null;

    /**
     * True only in PAIR mode. It is false for UNBIND and before setPair has been called.
     */
    public static boolean getDevicesBle_IsPair() {
        if (devicesBle == DEVICES_BLE.PAIR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the tapped entry as the only clicked one and records its MAC for the connect button.
     */
    private static AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickPosition, long id) {
            for (int i = 0; i < listMAC.size(); i++) {
                if (i == clickPosition) {
                    SelectMAC = listMAC.get(i).getMAC();
                    listMAC.get(i).setClick(true);
                } else {
                    listMAC.get(i).setClick(false);
                }
            }
            adapter.setData(listMAC);
        }
    };

    public interface OnDialogClickListener {
        void onDialogClick(View view, boolean isConnect, String MAC, DEVICES_BLE devices_ble);
    }

    private static OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }

    /**
     * Each dialog starts with an empty selection and list, so entries from an earlier scan do not
     * carry over.
     */
    public static void showPair(Context context) {
        SelectMAC = "";
        listMAC = new ArrayList<>();

        View Layout_Dialog = LayoutInflater.from(context).inflate(R.layout.bluetooth_item_paired, null);
        Button cancel_btn = (Button) Layout_Dialog.findViewById(R.id.cancel_btn);
        Button connect_btn = (Button) Layout_Dialog.findViewById(R.id.connect_btn);
        TextView title = (TextView) Layout_Dialog.findViewById(R.id.titleView);

        // Any mode other than PAIR hides the connect button and retitles the dialog, and in UNBIND
        // mode the timer reports the choice instead.
        if (devicesBle != DEVICES_BLE.PAIR) {
            connect_btn.setText(R.string.textUnbind);
            connect_btn.setVisibility(View.INVISIBLE);
            title.setText(R.string.textUnbindDeviceSelection);
        }

        ListView listBluetoothDevice = (ListView) Layout_Dialog.findViewById(R.id.ListPair);
        textSearch = (TextView) Layout_Dialog.findViewById(R.id.textSearch);

        adapter = new MyAlertPair_Adapter(context);
        listBluetoothDevice.setAdapter(adapter);
        listBluetoothDevice.setOnItemClickListener(listener);

        AlertDialog.Builder myReConstructed = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        myReConstructed.setView(Layout_Dialog)
                .setCancelable(false);

        final AlertDialog dialog = myReConstructed.create();
        dialog.show();

        // Cancel reports isConnect false with an empty MAC and a null mode. The dialog stays open
        // until closeAlertDialog is called.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view, false, "", null);
                }
            }
        });
        connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view, true, SelectMAC, devicesBle);
                }
            }
        });
        myDialog = dialog;
    }

    public static void closeAlertDialog() {
        if (myDialog != null) {
            myDialog.cancel();
        }
    }

    /**
     * Adds one scan result and drops it if no dialog has been shown. In PAIR mode strBleName must
     * be non-null because equals is called on it, while in other modes the || short-circuits
     * before that call. Entries are appended without checking for a repeated MAC.
     */
    public static void setData(String strMAC, String strBleName) {
        Log.d(TAG, "mac:" + strMAC + "  name:" + strBleName);
        if (myDialog != null) {
            if (devicesBle != DEVICES_BLE.PAIR || (strBleName.equals("SP") || strBleName.equals("SP00"))) {
                textSearch.setVisibility(View.GONE);

                ScanBindBleData data = new ScanBindBleData();
                data.setMAC(strMAC);
                data.setBLEName(strBleName);
                if (devicesBle == DEVICES_BLE.UNBIND) {
                    SelectMAC = strMAC;
                    data.setClick(true);
                    // Each accepted device in UNBIND mode overwrites SelectMAC, so the timer
                    // reports the last device added before it fires.
                    setShowFindUnbind();
                } else {
                    data.setClick(false);
                }
                listMAC.add(data);
                adapter.setData(listMAC);
            }
        }
    }

    /**
     * Schedules at most one pending auto-report. The check and the assignment are done under the
     * class lock, so calls at the same moment cannot start two timers.
     */
    private static void setShowFindUnbind() {
        final Timer mTimer;
        synchronized (MyAlertPair.class) {
            if (unbindTimer != null) {
                return;
            }
            mTimer = new Timer();
            unbindTimer = mTimer;
        }
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Clearing the slot first lets a later device schedule a new report. The callback
                // runs on the Timer thread, not the UI thread, and passes a null view.
                synchronized (MyAlertPair.class) {
                    unbindTimer = null;
                }
                mTimer.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(null, true, SelectMAC, devicesBle);
                }
            }
        };
        mTimer.schedule(mTimerTask, 1000); //延遲
    }

    public static void setPair(DEVICES_BLE devices) {
        devicesBle = devices;
    }
}
