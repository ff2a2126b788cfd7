/*
 * ApiConnection member callback: on success it starts the AI training-day fetch, and on failure it
 * only logs in debug mode.
 */
package com.belnezo.spoz.base;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;

class MemberSyncListener implements ApiConnection.OnGetMemberListener {
    final BaseActivity activity;

    MemberSyncListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Ignores the returned MemberData and starts get_ai_training_day with the same arguments as
     * checkCourse.
     */
    @Override
    public void onRequestSuccess(MemberData memberData) {
        if (MyVariable.deBugMode)
            Log.d("Kiko", "會員資料存入SQLite完成");
        ApiConnection.get_ai_training_day("all", true, false, null);
    }

    @Override
    public void onRequestFail(String syslog) {
        if (MyVariable.deBugMode)
            Log.d("Kiko", "synchronizeAreaMember 會員資料存入SQLite失敗 onRequestFail" + syslog);

    }

    @Override
    public void onNetworkOrServerFailed(String syslog) {
        if (MyVariable.deBugMode)
            Log.d("Kiko", "synchronizeAreaMember 會員資料存入SQLite失敗 onNetworkOrServerFailed " + syslog);
    }
}
