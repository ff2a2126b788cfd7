/*
 * Shows a form for creating or editing one sensor group: a name field plus one row per community
 * sensor of the logged-in account, and each row can be paired with a member or unbound. setParam
 * must be called before the view is used, since it opens the database helpers and builds the row
 * list that the tap handlers and onViewClicked rely on. Pair and unbind choices are written to the
 * item table as soon as the MyAlertBind dialog reports them, while the group name row is saved
 * only on confirm. Cancel or confirm closes all four helpers and reports to the registered
 * OnBindChangeListener.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.MyAlertBind;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MemberBLEGroupAddView extends LinearLayout {

    /**
     * Loaded from the name table when editing, or built fresh when adding; onViewClicked fills in
     * its name and bound count before saving it.
     */
    private BLEGroupNameData groupNameData = null;
    private MemberBLEGroupAddAdapter adapter;
    private OnBindChangeListener listener;
    private Context context;
    private BLECommunityDeviceDB bleCommunityDeviceDB;
    private BLEGroupItemDB bleGroupItemDB;
    private BLEGroupNameDB groupNameDB;
    /**
     * Static, so every instance shares the helper most recently opened by setParam; close() closes
     * it.
     */
    private static MemberDataDB memberDataDB;
    private ArrayList<MemberData> memberDataList = new ArrayList<MemberData>();
    private String acc;
    /**
     * Static row list with one entry per sensor in device-index order, shared by the dialog
     * callback and removeSameMemberData; PAIR and UNBIND replace entries in place.
     */
    private static ArrayList<BLEGroupItemData> bleGroupItemDataL ;
    /**
     * True when creating a new group; decides whether cancel deletes the rows that setParam
     * inserted.
     */
    private boolean typeAdd;
    /**
     * Id of the group being edited or created, set at the end of setParam and used by cancel and
     * confirm.
     */
    private long group_id=0;

    @BindView(R.id.recycler_ble_add)
    RecyclerView recycler;
    @BindView(R.id.nameEdit)
    EditText nameEdit;
    @BindView(R.id.cancel_tv)
    TextView cancel_tv;
    @BindView(R.id.confirm_tv)
    TextView confirm_tv;

    public MemberBLEGroupAddView(Context context) {
        super(context);
        init(context);
    }

    public MemberBLEGroupAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberBLEGroupAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //初始化
    private void init(Context context) {
        acc="";
        this.context = context;
        View view = View.inflate(context, R.layout.layout_member_ble_group_add,null);
        addView(view);

        ButterKnife.bind(this);

        // The encoded account read here is the key for every later lookup of sensors, groups and
        // members.
        LoginDataDB db = new LoginDataDB(context);
        acc = db.getData().getAccount_Encode();
        db.close();

        LinearLayoutManager layoutManager=new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recycler.setLayoutManager(layoutManager);
        adapter = new MemberBLEGroupAddAdapter(context);
        recycler.setAdapter(adapter);

        // When Global.IsTOP is false the confirm text is made unfocusable; its click binding is
        // left as it is.
        if(!Global.IsTOP){
            confirm_tv.setFocusable(false);
        }
    }

    /**
     * With typeAdd false, group_id must name an existing group of this account; with typeAdd true
     * the argument is ignored and a new id is made from the current time.
     */
    public void setParam(boolean typeAdd,long group_id){
        this.typeAdd = typeAdd;

        //電頭
        bleCommunityDeviceDB = new BLECommunityDeviceDB(context);
        // All sensors of the account; in add mode one empty item row is written for each of them.
        ArrayList<BLECommunityDeviceData> bleCommunityDeviceData =bleCommunityDeviceDB.getAllData(acc);

        bleGroupItemDB = new BLEGroupItemDB(context);
        groupNameDB = new BLEGroupNameDB(context);
        memberDataDB = new MemberDataDB(context);

        if(!typeAdd){
            groupNameData = groupNameDB.getNowEditGroupName(acc,group_id);
            nameEdit.setText(groupNameData.getGroup_name());
            bleGroupItemDataL = bleGroupItemDB.getItemList(group_id);
        }else {
            groupNameData = new BLEGroupNameData();
            // New ids are whole seconds since the epoch, e.g. 5,999 ms gives 5, so two groups
            // created within the same second get the same id.
            group_id= TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

            groupNameData.setAccount(acc);
            groupNameData.setGroup_id(group_id);
            bleGroupItemDataL = new ArrayList<>();

            for(BLECommunityDeviceData data:bleCommunityDeviceData){

                BLEGroupItemData group = new BLEGroupItemData();
                group.setBind_ble(data.getBind_ble());
                group.setIndex(data.getIndex());
                group.setGroup_id(group_id);
                // An empty member code marks the sensor as not yet bound to anyone.
                group.setMemberCode("");
                group.setAccount(Global.account_);
                bleGroupItemDB.insertData(group);
                bleGroupItemDataL.add(group);
            }

        }
        this.group_id=group_id;
        // The group_id parameter is reassigned above, so it is not effectively final; this copy is
        // what the anonymous dialog listener captures.
        long nowGroup_id = group_id;

        //電頭綁定/解除綁定 PAIR/UNBIND
        MyAlertBind alertBind = new MyAlertBind();

        adapter.setDatas(bleGroupItemDataL, bleCommunityDeviceData);
        adapter.setOnBindClickListener(new MemberBLEGroupAddAdapter.OnBindClickListener() {
            @Override
            public void onBindClick(int position,BLECommunityDeviceData data,BLEGroupItemData itemData) {
                // Stored on the dialog helper before the dialog is shown, so the PAIR/UNBIND
                // callback can read the tapped sensor back through getDeviceData.
                alertBind.setBLECommunityDeviceData(data);
                // The member picker gets the account's members minus those bound to other sensors
                // of this group, with the tapped row's current member kept and marked.
                MyAlertBind.showBind(context,removeSameMemberData(itemData),memberDataDB.getMember(itemData.getMemberCode_Encode()));

            }

        });

        alertBind.setOnDialogClickListener(new MyAlertBind.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, MyAlertBind.DEVICES_BLE c, MemberData data) {
                if(c== MyAlertBind.DEVICES_BLE.PAIR){
                    // A PAIR with no chosen member writes nothing, but the dialog is still closed
                    // below.
                    if(data!=null){
                        BLECommunityDeviceData deviceData = alertBind.getDeviceData();
                        BLEGroupItemData itemData = new BLEGroupItemData();

                        itemData.setMemberCode(data.getMemberCode_Encode());
                        itemData.setGroup_id(nowGroup_id);
                        itemData.setIndex(deviceData.getIndex());
                        itemData.setBind_ble(deviceData.getBind_ble());
                        itemData.setAccount(Global.account_);

                        bleGroupItemDB.insertData(itemData);

                        // Relies on device indexes starting at 1 and matching row order: a sensor
                        // with index 3 replaces list slot 2.
                        bleGroupItemDataL.set(deviceData.getIndex()-1,itemData);

                        adapter.setDatas(bleGroupItemDataL,bleCommunityDeviceData);
                    }

                }else  if(c== MyAlertBind.DEVICES_BLE.UNBIND){

                    BLECommunityDeviceData deviceData = alertBind.getDeviceData();
                    BLEGroupItemData itemData = new BLEGroupItemData();

                    // Unbinding writes the same row with an empty member code instead of deleting
                    // it, so the sensor keeps its slot in the group.
                    itemData.setMemberCode("");
                    itemData.setGroup_id(nowGroup_id);
                    itemData.setIndex(deviceData.getIndex());
                    itemData.setBind_ble(deviceData.getBind_ble());
                    itemData.setAccount(Global.account_);

                    bleGroupItemDB.insertData(itemData);

                    bleGroupItemDataL.set(deviceData.getIndex()-1,itemData);

                    adapter.setDatas(bleGroupItemDataL,bleCommunityDeviceData);

                }
                // Runs for every dialog choice, including a PAIR with no member.
                MyAlertBind.closeAlertDialog();
            }

        });

    }

    /**
     * For each group row, looks for a member with the same encoded code. A match with the tapped
     * row's member is flagged as chosen and kept; any other match is removed. Example: rows bound
     * to A, B and empty, tapped row B, members A, B, C: A is removed and B is marked chosen, so
     * the result is B and C. Each removal inside the index loop is followed at once by break, so
     * no element is skipped.
     */
    private ArrayList<MemberData> removeSameMemberData(BLEGroupItemData data){
        ArrayList<MemberData> memberDataList  = memberDataDB.getDataByAccount(acc);
        //移除已綁定在其他電頭的會員，目前電頭的綁定會員標記為已選
        for(BLEGroupItemData item:bleGroupItemDataL){
            for (int i = 0; i < memberDataList.size(); i++) {
                MemberData memberData = memberDataList.get(i);
                if(item.getMemberCode_Encode().contentEquals(memberData.getMemberCode_Encode())){

                    if(memberData.getMemberCode_Encode().contentEquals(data.getMemberCode_Encode())){
                        memberData.setIsChoose(true);
                        break;
                    }

                    if(MyVariable.deBugMode){
                        Log.d("202110","移除ID:"+memberData.getMemberId()+"  "+memberData.getName_Decode());
                    }
                    memberDataList.remove(memberData);
                    break;
                }
            }

        }

        return memberDataList;
    }

    @OnClick({R.id.cancel_tv, R.id.confirm_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // In add mode the item rows inserted by setParam are deleted; no name row has been
            // saved yet at this point.
            case R.id.cancel_tv:
                if(typeAdd){
                    setRemoveItem();
                }

                close();
                if(listener!=null){
                    listener.onCancel();
                }

                break;
            case R.id.confirm_tv:

                // An empty name leaves the form open and saves nothing.
                if(nameEdit.getText().toString().contentEquals("")){
                    return;
                }

                groupNameData.setGroup_name(nameEdit.getText().toString());
                // The bound count is read from the table, so it reflects every PAIR and UNBIND the
                // dialog has already written.
                groupNameData.setNumber_people(bleGroupItemDB.getBindCount(group_id));
                groupNameDB.insertData(groupNameData);

                close();
                if(listener!=null){
                    // The index passed is always 0; the receiver uses the account and group id to
                    // reload the list and upload the group.
                    listener.onChange(0,acc,group_id,typeAdd);
                }

                break;
        }
    }

    private void setRemoveItem(){
        bleGroupItemDB.setDeleteItem(group_id);
    }

    /**
     * Closes the helpers opened by setParam; the next setParam opens new ones, so the same view
     * can be shown again.
     */
    private void close(){
        bleCommunityDeviceDB.close();
        bleGroupItemDB.close();
        groupNameDB.close();
        memberDataDB.close();
    }

    interface OnBindChangeListener{
        void onChange(int index,String acc,long groupId,boolean typeAdd);
        void onCancel();
    }

    public void setOnBLEBindChangeListener(OnBindChangeListener listener){
        this.listener=listener;
    }

}
