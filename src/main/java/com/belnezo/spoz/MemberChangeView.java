/*
 * A LinearLayout that lists members in a RecyclerView and wires each row's actions. Tapping a row
 * asks whether to switch to that member, and edit swaps the list panel for an embedded
 * MemberAddView. Delete is passed on to a listener, and pair opens a Bluetooth pair or unbind
 * dialog. Results leave through listener interfaces the host sets, and switching writes the
 * current member with MemberDataDB. The host feeds scan and connection events back through the
 * setUpdate methods, which mostly stop scanning and close the pairing dialog.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.OnItemClickListener;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.MyAlertPair;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;

import java.util.ArrayList;

public class MemberChangeView extends LinearLayout {

    @BindView(R.id.updateMember)
    ImageButton updateMember;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.change_ll)
    LinearLayout changeLl;

    private Context context;
    private MemberChangeAdapter adapter;

    private GlobalCommunity gCommunity;
    private int selectedPosition;

    /**
     * Static, so it is shared by every instance. onChange sets it to true, and while it stays true
     * later onChange calls return at once.
     */
    public static boolean isItemOnclick = false;
    private OnMemberBluetoothPair onMemberBluetoothPair;
    private MemberAddView.OnMemberChangeListener onMemberChangeListener;
    private OnMemberDeleteListener onMemberDeleteListener;
    private OnMemberSelectedListener onMemberSelectedListener;
    private OnMemberUpdateListener onMemberUpdateListener;


    public MemberChangeView(Context context) {
        super(context);
        init(context);
    }

    public MemberChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View layout = View.inflate(context, R.layout.layout_member_change, null);

        // Hides layoutPlace unless Global.IsCommunity30 is set.
        if (!Global.IsCommunity30)
            layout.findViewById(R.id.layoutPlace).setVisibility(GONE);

        // ButterKnife.bind must run after addView so the bound ids can be found in this view's
        // child hierarchy.
        addView(layout);
        ButterKnife.bind(this);

        // One editor instance is reused for every edit click; it is added as a child only while
        // editing.
        final MemberAddView memberAddView = new MemberAddView(context, false);
        memberAddView.setOnMemberChangeListener(new MemberAddView.OnMemberChangeListener() {
            @Override
            public void onChange(int position) {
                // Blocks repeated selections while isItemOnclick is set.
                if (isItemOnclick)
                    return;
                isItemOnclick = !isItemOnclick;
                // Leaving the editor shows the list panel again and removes the editor view.
                changeLl.setVisibility(VISIBLE);
                removeView(memberAddView);
                if (onMemberChangeListener != null) {
                    onMemberChangeListener.onChange(position);
                }
                ProfileCommunityActivity.OnClickList = 0;
                if (onMemberSelectedListener != null) {
                    // The chosen member is stored as current before the selection listener is
                    // told, so the listener reads the new current member.
                    MemberDataDB db = new MemberDataDB(getContext());
                    db.setCurrent(adapter.getData(position));
                    db.close();
                    onMemberSelectedListener.onSelected(position);

                }

            }

            @Override
            public void onCancel() {
                // Cancel restores the list without touching the database.
                changeLl.setVisibility(VISIBLE);
                removeView(memberAddView);
                if (onMemberChangeListener != null) {
                    onMemberChangeListener.onCancel();
                }

            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);

        adapter = new MemberChangeAdapter(context);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showSwitchUser(adapter.getData(position), position);
            }
        });
        adapter.setOnEditClickListener(new MemberChangeAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(int position) {
                // Hides the list panel and shows the editor in its place. If the row has no data,
                // the editor keeps whatever fields it held before.
                selectedPosition = position;
                changeLl.setVisibility(GONE);
                MemberData data = adapter.getData(position);
                if (data != null) {
                    memberAddView.setData(data);
                }
                addView(memberAddView);
            }
        });
        adapter.setOnDeleteClickListener(new MemberChangeAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                MemberData data = adapter.getData(position);
                if (onMemberDeleteListener != null) {
                    onMemberDeleteListener.onSelected(position, data);
                }
            }
        });
        adapter.setOnPairClickListener(new MemberChangeAdapter.OnPairClickListener() {
            @Override
            public void onPairClick(int position) {
                // Resets shared community state before a new pair or unbind run.
                GlobalCommunity.setInit();

                MemberData data = adapter.getData(position);
                // An empty blePair means the member has no device, so a first pairing starts.
                // Otherwise the stored address is unbound for that member id.
                if (data.getBlePair().equals("")) {
                    gCommunity.setFirstPairBle(data.getId());
                    MyAlertPair.setPair(MyAlertPair.DEVICES_BLE.PAIR);
                } else {
                    gCommunity.setUnbindBle(data.getBlePair(), data.getId());
                    MyAlertPair.setPair(MyAlertPair.DEVICES_BLE.UNBIND);
                }
                // The dialog mode chosen above decides which branch setPairAlert's click handler
                // takes.
                setPairAlert();
            }
        });
        recycler.setAdapter(adapter);

        gCommunity = new GlobalCommunity();

        updateMember.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMemberUpdateListener != null) {
                    onMemberUpdateListener.updateClick();
                }
            }
        });


    }

    /**
     * Shows a confirmation with the decoded member name. Nothing happens on confirm unless a
     * selection listener is set.
     */
    public void showSwitchUser(MemberData data, final int position) {
        MyAlert.showWhetherToSwitchUser(MyVariable.NowActivity, data.getName_Decode());
        final MemberData memberdata = data;
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean IsOK) {
                if (IsOK) {
                    ProfileCommunityActivity.OnClickList = 0;
                    if (onMemberSelectedListener != null) {
                        onMemberSelectedListener.onSelected(position);
                        // Starts an area history sync whose callbacks do nothing, then marks the
                        // member current in the database.
                        ShareCommonAPI.synchronizeAreaHistory(getContext(), new ShareCommonAPI.SynchronizeCallback() {
                            @Override
                            public void loadComplete() {

                            }

                            @Override
                            public void onNetworkOrServerFailed() {
                            }
                        });
                        MemberDataDB db = new MemberDataDB(getContext());
                        db.setCurrent(memberdata);
                        db.close();
                    }

                }
            }
        });


    }


    // Makes the first member current, or the second one when position is 0
    public void ChangeCurrentView(MemberData data, MemberDataDB memberDB, int position) {
        // For example, position 3 selects row 0, while position 0 selects row 1. The adapter must
        // therefore hold at least two rows when position is 0.
        if (onMemberSelectedListener != null) {
            if (position != 0) {
                onMemberSelectedListener.onSelected(0);
                memberDB.setCurrent(adapter.getData(0));
            } else {
                onMemberSelectedListener.onSelected(1);
                memberDB.setCurrent(adapter.getData(1));
            }
        }

        // Closes the database handle passed in, so the caller must not use it afterwards.
        memberDB.close();

        // Redraws the rows so the new current member is shown.
        adapter.notifyDataSetChanged();
    }

    void setDatas(ArrayList<MemberData> datas) {
        adapter.setDatas(datas);

    }

    public void setUpdateScanBLEResult(String mac, String firmwareVersion, int versionType, String sp) {
        // Only the MAC and firmware version go to the dialog; versionType and sp are not used
        // here.
        MyAlertPair.setData(mac, firmwareVersion);
    }

    public void setUpdateDeviceNotFound() {
        gCommunity.stopScan();
        MyAlertPair.closeAlertDialog();
    }

    public void setUpdateDisconnectDetect() {
        Global.DisconnectAllBLE();

        gCommunity.stopScan();
        MyAlertPair.closeAlertDialog();
    }

    public void setUpdateScanFinish() {
        // Restarts scanning each time a scan finishes, so scanning continues until stopScan is
        // called.
        gCommunity.startScan();
    }

    public void setPairAlert() {
        // Sets the shared status flag to 1 before the pairing dialog opens and BLE starts.
        MyVariable.SpozStatus = 1;

        MyAlertPair.showPair(context);
        gCommunity.initBLE();

        // The dialog result listener is registered through a new MyAlertPair instance; the click
        // handler below receives the chosen MAC and mode.
        MyAlertPair myAlertPair = new MyAlertPair();
        myAlertPair.setOnDialogClickListener(new MyAlertPair.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, final boolean IsOK, String mac, MyAlertPair.DEVICES_BLE DB) {
                if (IsOK) {
                    // An empty MAC counts as no device chosen: scanning stops and the dialog
                    // closes.
                    if (mac.equals("")) {
                        gCommunity.stopScan();
                        MyAlertPair.closeAlertDialog();
                    } else if (DB == MyAlertPair.DEVICES_BLE.PAIR) {
                        if (onMemberBluetoothPair != null) {
                            onMemberBluetoothPair.OnPair(true);
                        }
                        gCommunity.setLinkMac(mac);
                    } else {
                        setAskUnbindDevice(mac);
                    }
                } else {
                    gCommunity.stopScan();
                    MyAlertPair.closeAlertDialog();
                }
            }
        });
    }

    public void setAskUnbindDevice(final String mac) {

        // Looks up the member whose id is held by GlobalCommunity, to name them in the question.
        int id = GlobalCommunity.getId();
        MemberDataDB memberDataDB = new MemberDataDB(context);
        MemberData data = memberDataDB.getMember(id);
        memberDataDB.close();

        // The placeholders are swapped by plain text replacement, not String.format, so the
        // literal tokens must appear in the resource string.
        String ask_bind = this.getResources().getString(R.string.textAskUnbind)
                .replace("%1$n", data.getName_Decode())
                .replace("%1$d", "SP" + GlobalCommunity.getId_String());
        MyAlert.showUnbindBleMessage(MyVariable.NowActivity,
                ask_bind,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming links the chosen address and closes the question dialog.
                        if (onMemberBluetoothPair != null) {
                            onMemberBluetoothPair.OnPair(true);
                        }
                        gCommunity.setLinkMac(mac);
                        MyAlert.closeAlertDialog();

                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining closes both dialogs and stops scanning.
                        MyAlert.closeAlertDialog();
                        gCommunity.stopScan();
                        MyAlertPair.closeAlertDialog();
                    }
                });
    }

    /**
     * Success and failure of a name change run the same cleanup: stop scanning, close the dialog
     * and disconnect all BLE links.
     */
    public void setUpdateSuccessChangeName() {
        gCommunity.stopScan();
        MyAlertPair.closeAlertDialog();

        Global.DisconnectAllBLE();
    }

    /**
     * Same cleanup as setUpdateSuccessChangeName.
     */
    public void setUpdateFailChangeName() {
        gCommunity.stopScan();
        MyAlertPair.closeAlertDialog();

        Global.DisconnectAllBLE();
    }

    public void setOnMemberBluetoothPair(OnMemberBluetoothPair onMemberBluetoothPair) {
        this.onMemberBluetoothPair = onMemberBluetoothPair;
    }

    public void setOnMemberChangeListener(MemberAddView.OnMemberChangeListener onMemberChangeListener) {
        this.onMemberChangeListener = onMemberChangeListener;
    }

    public void setOnMemberDeleteListener(OnMemberDeleteListener onMemberDeleteListener) {
        this.onMemberDeleteListener = onMemberDeleteListener;
    }

    public void setOnMemberSelectedListener(OnMemberSelectedListener onMemberSelectedListener) {
        this.onMemberSelectedListener = onMemberSelectedListener;
    }

    public void setOnMemberUpdateListener(OnMemberUpdateListener onMemberUpdateListener) {
        this.onMemberUpdateListener = onMemberUpdateListener;
    }

    interface OnMemberBluetoothPair {
        /**
         * Called with true when the user confirms pairing to a device.
         */
        void OnPair(boolean isClicked);
    }

    interface OnMemberSelectedListener {
        /**
         * Receives the adapter position of the member being made current.
         */
        void onSelected(int position);
    }

    interface OnMemberUpdateListener {
        /**
         * Fired when the updateMember button is tapped.
         */
        void updateClick();
    }

    interface OnMemberDeleteListener {
        /**
         * Receives the position and data of the row whose delete button was tapped; the row is not
         * removed here.
         */
        void onSelected(int position, MemberData memberData);
    }

}
