/*
 * Builds and runs a side navigation drawer for an Android activity. The drawer holds a
 * RecyclerView menu whose labels, icons and click handler depend on the login state and on the
 * Global mode flags (IsTOP, IsOTT, IsCommunity). Callers construct it with an activity, call
 * bindDrawerLayout, optionally call setLoginStatus, setBaseActivity and setInTopicMenu, and then
 * call build(). build needs the recycler that bindDrawerLayout looks up, and it reads isLogin only
 * once. Each menu position maps to a helper that usually sets the static BaseActivity flags
 * CanGoBackPage and IsOpenDrawerLayout, stops background audio, starts a target activity and often
 * finishes the current one. Logout clears local databases and Config values before it returns to
 * the login screen.
 */
package com.belnezo.spoz.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.AboutActivity;
import com.belnezo.spoz.CompetitionGroupActivity;
import com.belnezo.spoz.DailyTask;
import com.belnezo.spoz.FavoriteActivity;
import com.belnezo.spoz.HistoryActivity;
import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.MineDetectActivity;
import com.belnezo.spoz.ProfileCommunityActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.SettingActivity;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.CoursePathCSVDB;
import com.belnezo.spoz.db.FourteenDayCourseDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class DrawerLayoutSet {
    private Activity activity;

    private DrawerLayout drawerLayout;
    private RecyclerView recycler;
    /**
     * Read only inside build(), where it picks both the label array and the click listener, so a
     * later change has no effect until build() runs again. It defaults to false, which gives the
     * logged-out menu.
     */
    private boolean isLogin;

    /**
     * Only stores the activity; nothing else works until bindDrawerLayout has run.
     */
    public DrawerLayoutSet(Activity activity) {
        this.activity = activity;
    }

    public DrawerLayoutSet bindDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        // The menu list is looked up by R.id.recycler inside the drawer itself; if the layout
        // lacks that id, recycler stays null and build() fails.
        recycler = drawerLayout.findViewById(R.id.recycler);
        return this;
    }
    /**
     * Gives the menu list D-pad and keyboard focus and calls the adapter's attach hook by hand. It
     * needs build() to have run first, because adapter is only created in setMenuAdapter.
     * openDrawer calls it in TOP and OTT modes.
     */
    public void setOnFocused(){
        recycler.setFocusable(true);
        recycler.setFocusableInTouchMode(true);
        recycler.requestFocus();
        adapter.onAttachedToRecyclerView(recycler);
    }
    /**
     * Counterpart of setOnFocused; destroyDrawer calls it only in TOP and OTT modes.
     */
    public void removeFocused(){
        adapter.onDetachedFromRecyclerView(recycler);
    }
    public DrawerLayoutSet build() {
        // The menu is created before the toggle, so the adapter exists before any toolbar click
        // can open the drawer.
        setMenuRecycler();
        setDrawerLayout();
        return this;
    }

    /**
     * In TOP mode no toggle is installed at all. Otherwise the hamburger indicator is disabled,
     * and a navigation-icon click goes to listener when it is non-null, or else opens the drawer.
     */
    private void setDrawerLayout() {
        if(!Global.IsTOP) {
            ActionBarDrawerToggle toggl = new ActionBarDrawerToggle(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(toggl);
            toggl.setDrawerIndicatorEnabled(false);
            toggl.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }else{
                        openDrawer();
                    }
                }
            });
            // syncState aligns the toggle's icon with the drawer's current open or closed state.
            toggl.syncState();
        }

    }

    private void setMenuRecycler() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(activity);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayout);
        setMenuAdapter();
    }

    private void setMenuAdapter() {
        ArrayList<DrawerData> listData = getMenuArrayList();
        adapter = new DrawerLayoutAdapter(activity, listData);
        // The listener is fixed here, so a position index means a login-menu entry or a
        // logout-menu entry depending on isLogin at build time.
        adapter.setOnMenuClickListener(isLogin ? onLoginClickListener : onLogoutClickListener);
        recycler.setAdapter(adapter);
    }

    /**
     * Labels come from a string-array resource chosen by mode, and icons come from the static int
     * arrays below. The two are paired by index, so an icon array must be at least as long as its
     * label array. IMG_LOGIN2 and IMG_LOGIN_PERSONAL hold 9 icons and IMG_LOGOUT holds 6, so a
     * 10th login label or a 7th logout label would throw ArrayIndexOutOfBoundsException.
     */
    private ArrayList<DrawerData> getMenuArrayList() {
        if (Global.IsTOP) {
            TEXT_LOGIN = new String[9];
            TEXT_LOGIN = activity.getResources().getStringArray(R.array.login_top_list);
        } else if (Global.IsCommunity) {
            TEXT_LOGIN = new String[9];
            TEXT_LOGIN = activity.getResources().getStringArray(R.array.login_list2);
        } else {
            TEXT_LOGIN = new String[9];
            TEXT_LOGIN = activity.getResources().getStringArray(R.array.login_personal_list);
        }
        TEXT_LOGOUT = activity.getResources().getStringArray(R.array.logout_list);

        String[] arrayListData = isLogin ? TEXT_LOGIN : TEXT_LOGOUT;
        int[] arrayListImg;
        // Icon choice follows only IsCommunity, so in TOP mode the icons still come from the
        // community or personal array while the labels come from login_top_list.
        if (Global.IsCommunity) {
            arrayListImg = isLogin ? IMG_LOGIN2 : IMG_LOGOUT;
        } else {
            arrayListImg = isLogin ? IMG_LOGIN_PERSONAL : IMG_LOGOUT;
        }

        ArrayList<DrawerData> listData = new ArrayList<>();
        for (int i = 0; i < arrayListData.length; i++) {
            listData.add(new DrawerData(arrayListImg[i], arrayListData[i]));
        }
        return listData;
    }

    private DrawerLayoutAdapter adapter;

    /**
     * Static, so these arrays are shared by every instance and overwritten on each build.
     */
    private static String[] TEXT_LOGIN = new String[8];
    private static String[] TEXT_LOGOUT = new String[6];

    private static final int[] IMG_LOGIN = {R.mipmap.mainmenu_ic_a_home, R.mipmap.mainmenu_ic_a_courses, R.mipmap.mainmenu_ic_a_favorite, R.mipmap.mainmenu_ic_a_profile, R.mipmap.mainmenu_ic_a_history, R.mipmap.mainmenu_ic_a_setting, R.mipmap.mainmenu_ic_a_about, R.mipmap.mainmenu_ic_a_logoout};
    /**
     * The order matches onLoginClickListener: 0 home, 1 favorite, 2 courses, 3 detection, 4
     * profile, 5 history, 6 setting, 7 about, 8 logout. In non-community mode, position 5 keeps
     * the history icon but opens the competition group.
     */
    private static final int[] IMG_LOGIN_PERSONAL = {R.mipmap.mainmenu_ic_a_home, R.mipmap.mainmenu_ic_a_favorite, R.mipmap.mainmenu_ic_a_courses, R.mipmap.mainmenu_ic_a_detection, R.mipmap.mainmenu_ic_a_profile, R.mipmap.mainmenu_ic_a_history, R.mipmap.mainmenu_ic_a_setting, R.mipmap.mainmenu_ic_a_about, R.mipmap.mainmenu_ic_a_logoout};
    private static final int[] IMG_LOGIN2 = {R.mipmap.mainmenu_ic_a_home, R.mipmap.mainmenu_ic_a_favorite, R.mipmap.mainmenu_ic_a_courses, R.mipmap.mainmenu_ic_a_detection, R.mipmap.mainmenu_ic_a_profile, R.mipmap.mainmenu_ic_a_history, R.mipmap.mainmenu_ic_a_setting, R.mipmap.mainmenu_ic_a_about, R.mipmap.mainmenu_ic_a_logoout};
    /**
     * The order matches onLogoutClickListener: 0 home, 1 favorite, 2 history, 3 setting, 4 about,
     * 5 login.
     */
    private static final int[] IMG_LOGOUT = {R.mipmap.mainmenu_ic_a_home, R.mipmap.mainmenu_ic_a_favorite, R.mipmap.mainmenu_ic_a_history, R.mipmap.mainmenu_ic_a_setting, R.mipmap.mainmenu_ic_a_about, R.mipmap.mainmenu_ic_a_login};

    /**
     * Handles a click while logged in. Any position outside 0 to 8 falls through the switch and
     * only closes the drawer.
     */
    private DrawerLayoutAdapter.OnMenuClickListener onLoginClickListener = new DrawerLayoutAdapter.OnMenuClickListener() {
        @Override
        public void onClickPosition(int position) {
            // While locked, the early return also skips closeDrawer, so the drawer stays open and
            // ignores taps.
            if (IsLock)
                return;

            switch (position) {
                case 0:
                    gotoSPOZMenu();
                    break;
                case 1:
                    gotoFavorite(true);
                    break;
                case 2:
                    gotoMineCourse();
                    break;
                case 3:
                    gotoMineDetect();
                    break;
                case 4:
                    gotoMemberZone();
                    break;
                case 5:
                    // The same slot opens history in community mode and the competition group
                    // otherwise.
                    if (Global.IsCommunity) {
                        gotoHistory(true);
                    } else {
                        gotoCompetitionGroup();
                    }
                    break;
                case 6:
                    gotoSetting();
                    break;
                case 7:
                    gotoAboutSPOZ();
                    break;
                case 8:
                    showDialogLogout();
                    break;
            }
            closeDrawer();
        }
    };
    /**
     * Handles a click while logged out; positions match IMG_LOGOUT.
     */
    private DrawerLayoutAdapter.OnMenuClickListener onLogoutClickListener = new DrawerLayoutAdapter.OnMenuClickListener() {
        @Override
        public void onClickPosition(int position) {
            if (IsLock)
                return;
            switch (position) {
                case 0:
                    gotoSPOZMenu();
                    break;
                case 1:
                    gotoFavorite(false);
                    break;
                case 2:
                    gotoHistory(false);
                    break;
                case 3:
                    gotoSetting();
                    break;
                case 4:
                    gotoAboutSPOZ();
                    break;
                case 5:
                    // Login is only started when the application's network flag is set. Clearing
                    // CanGoBackPage first keeps the login screen from offering a way back.
                    if (BaseApplication.isNetworkConnected) {
                        BaseActivity.CanGoBackPage = false;
                        goLoginPage();
                    } else {
                        MyAlert.showNoNetworkAlertPoints(activity);
                    }
                    break;
            }
            closeDrawer();
        }
    };

    /**
     * Set only through setInTopicMenu. gotoSPOZMenu and the TOP-mode logout dialog use it.
     */
    private TopicMenuActivity topicMenuActivity;
    /**
     * stopMusic checks this for null. gotoMineCourse in TOP or OTT mode and showDialogLogout in
     * TOP mode call it directly, so setBaseActivity must run before those paths.
     */
    private BaseActivity baseActivity = null;
    private View.OnClickListener listener;
    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * When true, both menu listeners ignore clicks; it is set from outside through setIsLock.
     */
    private boolean IsLock = false;
    private boolean inTopicMenu = false;
    public void setInTopicMenu(TopicMenuActivity tmActivity){
        this.inTopicMenu = true;
        this.topicMenuActivity=tmActivity;
    }
    public void setIsLock(boolean tf) {
        this.IsLock = tf;
    }
    /**
     * Outside the topic menu, it restarts TopicMenuActivity and finishes the current screen.
     * Inside it, it only moves focus back to the menu in TOP or OTT mode and closes the drawer.
     */
    private void gotoSPOZMenu() {
        BaseActivity.IsOpenDrawerLayout = false;
        if(!inTopicMenu) {
            activity.startActivity(new Intent(activity, TopicMenuActivity.class));
            activity.finish();
            BaseActivity.CanGoBackPage = true;
        }else{
            if(Global.IsTOP || Global.IsOTT){
                topicMenuActivity.setTopicMenuFocus();
            }
            closeDrawer();
        }
    }
    private void gotoMineDetect( ) {
        activity.startActivity(new Intent(activity, MineDetectActivity.class));
        activity.finish();
        BaseActivity.CanGoBackPage = true ;

    }
    /**
     * On a phone with no network, it either switches NowActivity to the offline course when a
     * subject exists or shows the no-network alert, then stops. TOP and OTT modes skip that check
     * and open courses through baseActivity, or show the paid-area message when there is no
     * subject. Other modes build the daily-task URL and open DailyTask.
     */
    private void gotoMineCourse() {
        if (!BaseApplication.isNetworkConnected && !Global.IsTOP && !Global.IsOTT) {
            if (Global.HaveSubject) {
                MyVariable.NowActivity.setCheckIsOffLine();
                MyVariable.setGoOfflineCourse(MyVariable.NowActivity);
            } else
                MyAlert.showNoNetworkInWebViewAlert(activity);
            return;
        }

        BaseActivity.CanGoBackPage = true;
        BaseActivity.IsOpenDrawerLayout = false;
        if (Global.IsTOP||Global.IsOTT) {
            if (Global.HaveSubject) {
                baseActivity.setParamGoCourses();
            } else {
                MyAlert.showContractMessage(activity, activity.getResources().getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        } else {
            Intent i = new Intent(activity, DailyTask.class);
            String urlString = "";
            // Community mode keys the URL on the member code. With code X and language L it
            // becomes api_url + "/spoz/login/member_daily_task/X/L", or member_profile in place of
            // member_daily_task when courses are unbuilt; only the unbuilt case also passes
            // mem_code as an extra.
            if (Global.IsCommunity) {
                MemberDataDB memberDataDB = new MemberDataDB(activity);
                MemberData member = memberDataDB.getCurrentMember();
                if (member == null) {
                    // The database is closed before the early return so the handle is not left
                    // open.
                    memberDataDB.close();
                    Toast.makeText(activity, "無法取得會員", Toast.LENGTH_SHORT).show();
                    return ;
                }
                if(Global.IsUnbuiltCourses) {
                    urlString = activity.getResources().getString(R.string.api_url) + "/spoz/login/member_profile/"
                            + member.getMemberCode_Decode() + "/" + BaseApplication.language;
                    Bundle bundle = new Bundle();
                    bundle.putString("mem_code",member.getMemberCode_Decode());
                    i.putExtras(bundle);
                }else{
                    urlString = activity.getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/"
                            + member.getMemberCode_Decode() + "/" + BaseApplication.language;
                }
                memberDataDB.close();
            } else {
                if (!Global.HaveSubject) {
                    MyAlert.showContractMessage(activity, activity.getResources().getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    return;
                }
                // Non-community mode keys the URL on the community id from the stored login row,
                // which must exist here.
                LoginDataDB loginDataDB = new LoginDataDB(activity);
                LoginData loginData = loginDataDB.getData();
                urlString = activity.getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/"
                        + loginData.getCommunityId_Decode() + "/" + BaseApplication.language;
                loginDataDB.close();
            }

            // The URL travels through Parameter.setUrlDaily rather than on the Intent, so it must
            // be set before startActivity.
            Parameter.setUrlDaily(urlString);
            stopMusic();
            activity.startActivity(i);
            activity.finish();
        }
    }

    private void gotoFavorite(boolean canGoBack) {
        if (!canGoBack) {
            stopMusic();
            BaseActivity.CanGoBackPage = true;
            BaseActivity.IsOpenDrawerLayout = false;
            activity.startActivity(new Intent(activity, FavoriteActivity.class));
            activity.finish();
        } else {
            stopMusic();
            BaseActivity.CanGoBackPage = true;
            BaseActivity.IsOpenDrawerLayout = false;
            activity.startActivity(new Intent(activity, FavoriteActivity.class));
            activity.finish();
        }
    }

    private void gotoMemberZone() {
        stopMusic();
        BaseActivity.CanGoBackPage = true;
        BaseActivity.IsOpenDrawerLayout = false;
        activity.startActivity(new Intent(activity, ProfileCommunityActivity.class));
        activity.finish();
    }

    private void gotoCompetitionGroup() {
        stopMusic();
        BaseActivity.CanGoBackPage = true;
        BaseActivity.IsOpenDrawerLayout = false;
        activity.startActivity(new Intent(activity, CompetitionGroupActivity.class));
        activity.finish();
    }

    /**
     * With canGoBack true, the current activity is finished. With false, it stays under
     * HistoryActivity, so Back returns to it.
     */
    private void gotoHistory(boolean canGoBack) {
        if (canGoBack) {
            stopMusic();
            BaseActivity.CanGoBackPage = true;
            BaseActivity.IsOpenDrawerLayout = false;
            activity.startActivity(new Intent(activity, HistoryActivity.class));
            activity.finish();
        } else {
            stopMusic();
            BaseActivity.CanGoBackPage = true;
            BaseActivity.IsOpenDrawerLayout = false;
            activity.startActivity(new Intent(activity, HistoryActivity.class));
        }
    }

    /**
     * Setting and About do not finish the current activity, so Back returns to the screen that
     * opened them.
     */
    private void gotoSetting() {
        stopMusic();
        BaseActivity.CanGoBackPage = true;
        BaseActivity.IsOpenDrawerLayout = false;
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    private void gotoAboutSPOZ() {
        stopMusic();
        BaseActivity.CanGoBackPage = true;
        BaseActivity.IsOpenDrawerLayout = false;
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    /**
     * TOP mode hands the choice to baseActivity's leave-app dialog. Other modes ask for
     * confirmation in a non-cancelable dialog titled with the stored name (community) or account
     * (otherwise). That read assumes a login row exists, which holds while the logged-in menu is
     * shown.
     */
    private void showDialogLogout() {
        if (Global.IsTOP) {
            BaseActivity.CanGoBackPage = true;
            baseActivity.showDialogAskLeaveApp(topicMenuActivity);
            BaseActivity.IsOpenDrawerLayout = false;
            closeDrawer();
            return;
        }
        LoginDataDB loginDB = new LoginDataDB(activity);
        LoginData loginData = loginDB.getData();
        loginDB.close();
        String title;
        if (Global.IsCommunity) {
            title = loginData.getName_Decode();
        } else {
            title = loginData.getAccount_Decode();
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(activity.getString(R.string.are_you_sure_logout))
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout goes ahead only online; otherwise the no-network alert shows and
                        // all stored data stays.
                        if (BaseApplication.isNetworkConnected) {
                            BaseActivity.CanGoBackPage = false;
                            LoginDataDB loginDataDB = new LoginDataDB(activity);
                            loginDataDB.deleteAll();
                            loginDataDB.close();
                            MemberDataDB memberDataDB = new MemberDataDB(activity);
                            // Member rows are not deleted; only the member table's primary key is
                            // reset through setPrimaryKeyReturnZero.
                            memberDataDB.setPrimaryKeyReturnZero();
                            memberDataDB.close();
                            // Bluetooth group, item and device tables are cleared only in
                            // Community30 mode. The course, history and raw-data tables below are
                            // cleared in every mode.
                            if (Global.IsCommunity30) {
                                // 清除所有藍牙設定相關的資料
                                {
                                    BLEGroupNameDB db = new BLEGroupNameDB(activity);
                                    db.deleteAll();
                                    db.close();
                                }
                                {
                                    BLEGroupItemDB db = new BLEGroupItemDB(activity);
                                    db.deleteAll();
                                    db.close();
                                }
                                {
                                    BLECommunityDeviceDB db = new BLECommunityDeviceDB(activity);
                                    db.deleteAll();
                                    db.close();
                                }
                            }
                            {
                                CoursePathCSVDB db = new CoursePathCSVDB(activity);
                                db.deleteAllItems();
                                db.close();
                            }
                            {
                                FourteenDayCourseDB db = new FourteenDayCourseDB(activity);
                                db.deleteAllItems();
                                db.close();
                            }
                            {
                                HistoryDataDB db = new HistoryDataDB(activity);
                                db.deleteAll();
                                db.close();
                            }
                            {
                                ThirtyAI_RawDataDB db = new ThirtyAI_RawDataDB(activity);
                                // This table gets buildCheck rather than a delete call like the
                                // others.
                                db.buildCheck();
                                db.close();
                            }
                            // The week id is reset only outside community mode.
                            if(!Global.IsCommunity){
                                Global.memberWeeksID =0;
                            }
                            // These Config values go back to an empty string and 0 before the
                            // login screen opens.
                            Config config = Config.getInstance(activity);
                            config.setLAST_LOADING_MAIN("");
                            config.setLAST_COURSES_ASK("");
                            config.setNextCallDownloadOfflineDays(0L);
                            config.setBindBleSetTimestamps(0L);
                            goLoginPage();
                        } else
                            MyAlert.showNoNetworkAlertPoints(activity);
                    }
                }).create();
        // The show listener is attached before show() so it is in place when the dialog first
        // appears.
        if(Global.IsOTT){
            /*在電視上讓取消按鈕預設取得焦點*/
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final Button btn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn.setFocusable(true);
                    btn.setFocusableInTouchMode(true);
                    btn.requestFocus();
                }
            });
        }

        alertDialog.show();
    }

    /**
     * Does nothing when no BaseActivity has been set, so navigation still works without one.
     */
    private void stopMusic() {
        if (baseActivity != null)
            baseActivity.setStopBackground();
    }

    /**
     * In TOP and OTT modes it focuses the menu first, opens without animation and forces the
     * layout visible; phone mode uses the animated open. It needs build() to have run, because
     * setOnFocused uses the adapter.
     */
    public void openDrawer() {
        if (Global.IsTOP || Global.IsOTT) {
            setOnFocused();
            drawerLayout.openDrawer(Gravity.START,false);
            drawerLayout.setVisibility(View.VISIBLE);
        } else
            drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Returns true only in phone mode when the drawer was open and is now closing, which lets a
     * caller tell whether a close happened. TOP and OTT modes always close without animation and
     * return false.
     */
    public boolean closeDrawer() {
        if (Global.IsTOP || Global.IsOTT){
            drawerLayout.closeDrawer(Gravity.START,false);
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    /**
     * Tears the drawer down. Afterwards activity is null and the drawer has no child views, so any
     * later click, navigation or openDrawer on this instance fails. It must be the last call and
     * needs build() to have run.
     */
    public void destroyDrawer(){
        if ( Global.IsTOP || Global.IsOTT){
            removeFocused();
        }

        adapter.setOnMenuClickListener(null);
        activity=null;
        listener = null ;
        recycler.setAdapter(null);
        drawerLayout.removeAllViews();

    }
    /**
     * Must be called before build(), because isLogin is read only there.
     */
    public DrawerLayoutSet setLoginStatus(boolean isLogin) {
        this.isLogin = isLogin;
        return this;
    }

    /**
     * Marks the next start as a first open and sends a DELETE=true extra to LoginActivity. It then
     * calls finishOtherActivity on the application with LoginActivity.class and does not call
     * finish on the current activity itself.
     */
    private void goLoginPage() {
        stopMusic();
        MyVariable.isFirstOpenApp = true;
        Intent i = new Intent(activity, LoginActivity.class);
        i.putExtra("DELETE", true);
        activity.startActivity(i);
        ((BaseApplication) activity.getApplication()).finishOtherActivity(LoginActivity.class);
    }
}
