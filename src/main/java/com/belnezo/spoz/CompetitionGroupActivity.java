/*
 * Lists competition groups in a RecyclerView for the logged-in account, and also for the current
 * member in community mode. When there is no login or no stored group, it shows four preset
 * entries instead. initParam reads the stored groups and may start CheckRankScoreIntentService to
 * refresh them, then creates the adapter and hands it the list. Fresh data comes back through
 * setUpdateLineActivityGroup, which clears the IsNeedLockAPI request lock and updates the adapter.
 * competitionGroupMaxSize is the last list index, and on TOP/OTT devices the focus listener uses
 * it to clamp scrolling. A join click opens a dialog, and its callback asks for another refresh.
 */
package com.belnezo.spoz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.CompetitionGroupAdapter;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.CompetitionGroupData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.CompetitionGroupDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.CheckRankScoreIntentService;

import java.util.ArrayList;

import util.BaseUtils;

public class CompetitionGroupActivity extends BaseActivity {
    @BindView(R.id.back_cg)
    ImageView back_cg;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.photo_iv)
    ImageView photo_iv;
    @BindView(R.id.name_tv)
    TextView name_tv;
    /**
     * Last valid index of the shown list, reset in setLoadGroupDB and setUpdateLineActivityGroup;
     * the focus scroll never goes past it.
     */
    private  int competitionGroupMaxSize=0;

    ArrayList<CompetitionGroupData> list = new ArrayList<>();
    private CompetitionGroupAdapter adapter;
    private CompetitionGroupData data;

    /**
     * True while a refresh request is pending, which blocks duplicate service starts until
     * setUpdateLineActivityGroup clears it.
     */
    private boolean IsNeedLockAPI = false;
    /**
     * Position of the item last joined, passed to the adapter with updated data.
     */
    private int lastFocus =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_group);
        ButterKnife.bind(this);
        setPageName(pageName.CompetitionGroupActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        if (!Global.IsTOP && !Global.IsOTT) back_cg.setFocusable(false);
        // Fills the header with the current member's name and a man or woman icon taken from the
        // gender flag.
        getMemberInformational();
        LoginDataDB loginDataDB = new LoginDataDB(CompetitionGroupActivity.this);
        LoginData loginData = loginDataDB.getData();
        if(loginData!=null) {
            String ID = loginData.getAccount_Encode();
            // CID stays empty unless community mode is on and a current member exists.
            String CID = "";
            if(Global.IsCommunity){
                MemberDataDB memberDataDB = new MemberDataDB(this);
                MemberData memberDB =  memberDataDB.getCurrentMember();
                if(memberDB!=null) CID = memberDB.getMemberCode_Encode();
                memberDataDB.close();
            }

            CompetitionGroupDB competitionGroupDB = new CompetitionGroupDB(CompetitionGroupActivity.this);

            list = competitionGroupDB.getMemberCompetitionGroup(ID,CID);
            competitionGroupDB.close();
            // Presets are added only when nothing is stored, but a refresh is still requested
            // because a login exists.
            if(list.size()<=0) setLoadingPreset();
            setCallGetLineActivityGroup();
        }else setLoadingPreset();

        loginDataDB.close();
        // The adapter must exist before setLoadGroupDB calls setDates; by this point the list is
        // never empty, since presets fill it whenever nothing was stored.
        initGroupAdapter();
        setLoadGroupDB();
    }

    /**
     * Entries are appended in the order Init1, Init3, Init4, Init2, which is the order they are
     * shown; the data field is reused for each one.
     */
    private void setLoadingPreset(){
        data = new CompetitionGroupData();
        data.setInit1();
        list.add(data);

        data = new CompetitionGroupData();
        data.setInit3();
        list.add(data);

        data = new CompetitionGroupData();
        data.setInit4();
        list.add(data);

        data = new CompetitionGroupData();
        data.setInit2();
        list.add(data);
    }

    private void setCallGetLineActivityGroup(){
        // Starts a refresh only when the network is up and none is pending; the result comes back
        // through setUpdateLineActivityGroup.
        if(getNetworkState() && !IsNeedLockAPI){
            IsNeedLockAPI = true;
            Intent updateApiIntent = new Intent(this, CheckRankScoreIntentService.class);
            updateApiIntent.putExtra("IsLineActivityRanking", true);
            startService(updateApiIntent);
        }
    }

    @Override
    public boolean getNetworkState() {
        // TOP devices are always treated as online.
        return Global.IsTOP? true : BaseUtils.isNetworkAvailable(this);
    }

    @OnClick(R.id.back_cg)
    public void onViewClicked(View view) { setBackPageClick();}

    private void getMemberInformational() {
        MemberDataDB memberDataDB = new MemberDataDB(this);
        MemberData memberDB =  memberDataDB.getCurrentMember();
        memberDataDB.close();
        int thumb = memberDB.getGender()? R.mipmap.profile_icn_a_man : R.mipmap.profile_icn_a_woman;
        String name = memberDB.getName_Decode();
        name_tv.setText(name);
        photo_iv.setImageResource(thumb);
    }

    private void setLoadGroupDB() {

        competitionGroupMaxSize = list.size() - 1;
        adapter.setDates(list);
    }

    private void initGroupAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new CompetitionGroupAdapter(this);
        recycler.setAdapter(adapter);
        // On remote-controlled devices the list takes focus and scrolls with the focused item
        if(Global.IsTOP || Global.IsOTT){
            recycler.requestFocus();
            adapter.setOnFocusPositionListener(new CompetitionGroupAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View view, final int position) {
                    // For example, with first visible item 2 and focus moving to 6, topPosition is
                    // 5 and 2 < 5, so the list scrolls to 7, or to the last index if 7 reaches it.
                    // With first visible 5 and focus on 3, topPosition is 2 and the list scrolls
                    // to 2.
                    int topPosition = position - 1;
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                    int postionn = linearLayoutManager.findFirstVisibleItemPosition();
                    if( postionn != topPosition){
                        if (postionn < topPosition) {
                            int nextPosition = position+1;
                           if(nextPosition >= competitionGroupMaxSize)
                               recycler.scrollToPosition(competitionGroupMaxSize);
                           else  recycler.scrollToPosition(nextPosition);
                        } else
                        if (postionn > topPosition) {
                            // Clamps to the first row when focus lands on position 0.
                            int top = topPosition<0 ? 0 : topPosition;
                            recycler.scrollToPosition(top);
                        }
                    } else recycler.scrollToPosition(position - 2);
                }
            });
            // Gives the adapter the back button so focus can move from the list to it.
            adapter.setCompetitionGroupBackButtonId(back_cg);
        }
        adapter.setOnJoinListener(new CompetitionGroupAdapter.OnJoinClickListener() {
            @Override
            public void onJoinClick(final int position) {
                CompetitionGroupData data = list.get(position);
                // Stored so the adapter can restore focus to this row after the refreshed data
                // arrives.
                lastFocus = position;
                setShowDialog(data);
            }
        });
    }

    private void setShowDialog(CompetitionGroupData data) {
        MyAlert.showJoinIdeabusLineDialog(this, data, new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, boolean OnClick) {
                //refresh data
                setCallGetLineActivityGroup();
            }
        });

    }

    @Override
    public void setBackPageClick() {
        // Back always opens TopicMenuActivity explicitly and finishes this screen, rather than
        // returning to whatever screen came before.
        startActivity(new Intent(this, TopicMenuActivity.class));
        finish();
    }

    @Override
    public void setUpdateLineActivityGroup(ArrayList<CompetitionGroupData> newData) {
        // The lock is released even when newData is null, so a later refresh can still be
        // requested.
        IsNeedLockAPI = false;
        if(newData!=null){
            // Keeps the scroll clamp in step with the new data size.
            competitionGroupMaxSize = newData.size() - 1;
            adapter.setUpdate(newData,lastFocus);
        }
    }
}
