/*
 * Handles the personal upload of the "new" record income. On success it shows a toast with that
 * amount, then requests the current member's income through TrainingStreamingActivity$11$2$1.
 * Either failure callback only writes a debug log.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

class TrainingStreamingActivity$11$2 implements ApiConnection.OnSetIncomeListener {
    final TrainingStreamingActivity$11 callback;
    final double newIncome;

    TrainingStreamingActivity$11$2(TrainingStreamingActivity$11 callback, double newIncome) {
        this.callback = callback;
        this.newIncome = newIncome;
    }

    public void onRequestSuccess() {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "上傳破紀錄金幣成功");
        }

        // showRanking is a separate flag from showSource, so the record toast and the score toast
        // can each appear once.
        if (!this.callback.activity.showRanking) {
            this.callback.activity.showRanking = true;
            Toast.makeText(this.callback.activity.getApplicationContext(), this.callback.activity.getApplicationContext().getString(R.string.income_tip6, new Object[]{String.valueOf(this.newIncome)}), 0).show();
        }

        // The income download for the member returned by getCurrentMember starts only after the
        // record upload succeeded.
        MemberDataDB db = new MemberDataDB(this.callback.activity.getApplicationContext());
        ApiConnection.getIncome(this.callback.activity.getApplicationContext(), db.getCurrentMember(),
                new TrainingStreamingActivity$11$2$1(this));
    }

    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "個人版創下自己紀錄新高分上傳積分更新失敗");
        }
    }

    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "個人版創下自己紀錄新高分上傳積分更新失敗");
        }
    }
}
