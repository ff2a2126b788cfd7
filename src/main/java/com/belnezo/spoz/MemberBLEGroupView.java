/*
 * Lists the account's sensor groups and swaps in one reused MemberBLEGroupAddView to create or
 * edit a group, hiding the list while the form is shown. After a confirm it reloads the list from
 * the name table and sends the group with its item rows to the server through
 * ApiConnection.setGroupBind, marking the stored row uploaded on success. setCheckNeedUpload
 * resends the groups an account still has marked not uploaded, guarded by IsLock so only one batch
 * runs at a time, with finishUploadCount tracking successes until the batch ends.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class MemberBLEGroupView extends LinearLayout {

    private MemberBLEGroupAdapter adapter;
    private Context context;
    @BindView(R.id.recycler_ble)
    RecyclerView recycler;
    @BindView(R.id.group_ll)
    LinearLayout group_ll;
    @BindView(R.id.newGroup)
    TextView newGroup;

    /**
     * Operation codes passed to setGroupBind: 0 for a new group, 1 for an edited one.
     */
    private int stateNew = 0;
    private int stateUpdate = 1;
    private int stateDelete = 2;

    public MemberBLEGroupView(Context context) {
        super(context);
        init(context);
    }

    public MemberBLEGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberBLEGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Set while a resend batch runs; cleared when every request in it succeeds or when any one
     * fails.
     */
    private boolean IsLock = false;
    private int finishUploadCount = 0 ;
    //初始化
    private void init(Context context) {

        this.context = context;
        View view = View.inflate(context, R.layout.layout_member_ble_group,null);
        addView(view);

        ButterKnife.bind(this);
        // Created once and added or removed as a child; setParam is called before each add, so the
        // form reopens its databases every time.
        MemberBLEGroupAddView groupAddView = new MemberBLEGroupAddView(context);
        groupAddView.setOnBLEBindChangeListener(new MemberBLEGroupAddView.OnBindChangeListener() {
            @Override
            public void onChange(int index, String acc, long groupId, boolean typeAdd) {
                BLEGroupNameDB db = new BLEGroupNameDB(context);
                ArrayList<BLEGroupNameData> groupNameData = db.getDataByAccount(acc);
                db.close();
                setDatas(groupNameData);
                group_ll.setVisibility(VISIBLE);
                // The list is reloaded before the form is removed, so the confirmed name and count
                // show at once.
                removeView(groupAddView);

                int state=stateNew;
                if(!typeAdd){
                    state = stateUpdate;
                }

                setUpdateGroup(acc, groupId,state);
            }

            @Override
            public void onCancel() {
                group_ll.setVisibility(VISIBLE);
                removeView(groupAddView);
            }
        });

        LinearLayoutManager layoutManager=new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recycler.setLayoutManager(layoutManager);

        adapter = new MemberBLEGroupAdapter(context);
        adapter.setOnEditClickListener(new MemberBLEGroupAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(int position) {
                BLEGroupNameData nameData = adapter.getData(position);
                group_ll.setVisibility(GONE);
                groupAddView.setParam(false, nameData.getGroup_id());
                addView(groupAddView);
            }
        });
        recycler.setAdapter(adapter);

        newGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                group_ll.setVisibility(GONE);
                // The id 0 is ignored in add mode; the form makes its own id.
                groupAddView.setParam(true,0);
                addView(groupAddView);
            }
        });

    }

    /**
     * Sets is_upload to 0 and saves before the request, and back to 1 only in onRequestSuccess, so
     * a failed request leaves the group flagged for setCheckNeedUpload. Both helpers stay open
     * until one of the three callbacks closes them.
     */
    private void setUpdateGroup(String acc ,long groupId , int state){

        BLEGroupNameDB groupNameDB = new BLEGroupNameDB(context);
        BLEGroupNameData nData = groupNameDB.getBLEGroupName(acc,groupId);
        nData.setIs_upload(0);
        groupNameDB.insertData(nData);

        BLEGroupItemDB groupItemDB = new BLEGroupItemDB(context);
        ApiConnection.setGroupBind(nData, groupItemDB.getItemList(groupId), state, new ApiConnection.OnSetGroupBindListener() {
            @Override
            public void onRequestSuccess(long groupId) {

                nData.setIs_upload(1);
                groupNameDB.insertData(nData);

                groupNameDB.close();
                groupItemDB.close();
            }

            @Override
            public void onRequestFail(String msg) {
                groupNameDB.close();
                groupItemDB.close();
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                groupNameDB.close();
                groupItemDB.close();
            }
        });

    }

    void setDatas(ArrayList<BLEGroupNameData> list){
        adapter.setDatas(list);
    }

    /**
     * Does nothing while a batch is running. With no pending groups the lock is released at once;
     * otherwise it stays set until the callbacks in setNotUploadedData clear it. The progress
     * display starts only when something is sent.
     */
    public void setCheckNeedUpload(String acc) {

         if(IsLock){
             return;
         }

        IsLock=true;

        BLEGroupNameDB db = new BLEGroupNameDB(context);
        try {
            ArrayList<BLEGroupNameData> groupNameDataList = db.getUnUploadAccount(acc);

            if (groupNameDataList.size() > 0) {
                MyVariable.setStartingRun(getResources().getString(R.string.UploadData),false,false,MyVariable.NowActivity);
                // Resends always use stateNew, even for groups that were edits.
                setNotUploadedData(groupNameDataList, stateNew);
            }else {
                IsLock=false;
            }
        } finally {
            db.close();
        }


    }
    /**
     * Sends one request per group and counts successes. Example: with 3 groups, the third success
     * makes finishUploadCount equal 3, which ends the progress display and releases the lock. A
     * single failure releases the lock and ends the display without waiting for the other
     * requests.
     */
    public void setNotUploadedData(ArrayList<BLEGroupNameData> dataList, int state){
        int totalSize = dataList.size();
        finishUploadCount=0;
        for (BLEGroupNameData acc:dataList){

            ApiConnection.setGroupBind(acc,getGroupItemData(acc), state, new ApiConnection.OnSetGroupBindListener() {
                @Override
                public void onRequestSuccess(long groupId) {

                    BLEGroupNameDB db = new BLEGroupNameDB(context);

                    try {
                         finishUploadCount++;

                         // Uses the id passed to the success callback to flag the stored row as
                         // uploaded.
                         db.setUploadState(groupId,1);

                        if (totalSize == finishUploadCount ) {
                            MyVariable.setCompletingRun();
                            IsLock = false;
                        }

                    } finally {

                        db.close();
                    }
                }

                @Override
                public void onRequestFail(String msg) {

                    IsLock=false;
                    MyVariable.setCompletingRun();
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    IsLock=false;
                    MyVariable.setCompletingRun();
                }
            });
        }




    }

    /**
     * Reads a group's item rows and closes the helper before returning, even if the read throws.
     */
    private ArrayList<BLEGroupItemData> getGroupItemData(BLEGroupNameData acc){
        BLEGroupItemDB groupItemDB  = new BLEGroupItemDB(context);
        try {
            return groupItemDB.getItemList(acc.getGroup_id());
        } finally {
            groupItemDB.close();
        }

    }

}
