/*
 * Shows one topic's detail page from a GroupListData passed in the launching Intent under "data":
 * its picture, title, introduction and a vertical list of team entries for the topic's video type
 * and the current song language. onCreate binds the views with ButterKnife before initParam runs,
 * because initParam writes straight into those views. If the picture file is not yet in the app's
 * files directory, a GroupListDataDB download for it is scheduled 1.5 seconds later on the main
 * thread. When Global.IsTOP or Global.IsOTT is set, the back icon takes focus so it can be reached
 * without touch.
 */
package com.belnezo.spoz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupTeamDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class TeamActivity extends BaseActivity{
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.group_iv)
    ImageView groupIv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.intro_tv)
    TextView introTv;
    /**
     * Absolute path of the app's private files directory, set in initParam; picture paths from
     * GroupListData are resolved relative to it.
     */
    public String PATH;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private GroupListData groupListData;
    private GroupTeamAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        // Must run before initParam, which uses the bound views directly; until this call those
        // fields are still null.
        ButterKnife.bind(this);
        setPageName(pageName.TeamActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        // The launching Intent must carry a GroupListData under "data", since every later step
        // reads from it.
        groupListData = (GroupListData)cast(getIntent().getSerializableExtra("data"));
        PATH = getFilesDir().getAbsolutePath()+"";
        // For example a detail path "a/b.png" is read from the files directory plus "/a/b.png";
        // decodeFile gives null when the file is absent or can't be decoded, which selects the
        // download branch.
        Bitmap bm = BitmapFactory.decodeFile(PATH + "/"+groupListData.getPicDetailPath());
        if(bm != null){
            groupIv.setImageBitmap(bm);
        }else{
            // Picture not cached locally yet: fetch it after a short delay
            final GroupListDataDB groupListDataDB = new GroupListDataDB(this);
            // A Handler created here on the main thread runs the download Runnable there after
            // 1500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupListDataDB.downloadSpecifyDetailPic(groupListData);
                }
            }, 1500);
        }
        titleTv.setText(groupListData.getTopicName());
        introTv.setText(groupListData.getTopicIntroduction());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler.setLayoutManager(layoutManager);

        GroupTeamDataDB groupTeamDataDB = new GroupTeamDataDB(getApplicationContext());
        String language = BaseApplication.song_language;
        if (MyVariable.deBugMode) {
            Log.d("測試1206", "TeamActivity language=" + language);
        }
        // Rows are selected by the topic's video type together with the current song language.
        ArrayList<GroupTeamData> groupTeamDataList = groupTeamDataDB.getGroupTeamByVideoType(groupListData.getVideoType(), language);
        adapter = new GroupTeamAdapter(this,groupTeamDataList,groupTeamDataDB);
        recycler.setAdapter(adapter);
        // Keeps the list out of focus handling, and the scroll call then puts the page back at its
        // top.
        recycler.setFocusable(false);
        scrollView.scrollTo(0,0);

        //設定TOP專屬Layout
        if (Global.IsTOP || Global.IsOTT) {
            back_iv.setFocusable(true);
            back_iv.setFocusableInTouchMode(true);
            back_iv.requestFocus();
        } else {
            // Outside TOP and OTT the back icon is left out of focus navigation and is reached by
            // touch.
            back_iv.setFocusable(false);
            back_iv.setFocusableInTouchMode(false);
        }

    }



    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) {
        onBackPressed();
    }
    /**
     * Sends the base class's back-page action to the same back navigation as the back icon.
     */
    @Override
    public void setBackPageClick() {
        onBackPressed();
    }
}
