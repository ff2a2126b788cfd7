/*
 * Listener for the personal-version record-score ("new") income upload. On success it shows the
 * bonus amount in a toast, guarded by the activity's showRanking flag, and then downloads the
 * current member's income.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

class TrainingLocalActivity$14$2 implements ApiConnection.OnSetIncomeListener {

	TrainingLocalActivity$14$2(TrainingLocalActivity$14 outer, double d) {
		this.outer = outer;
		newIncome = d;
	}

	public void onRequestSuccess() {
		if (MyVariable.deBugMode)
		  Log.d("測試0102", "上傳破紀錄金幣成功");
		
		// showRanking is shared with the community-version listener, so at most one record toast
		// shows per activity, whichever upload succeeds first.
		if(!outer.activity.showRanking)
        {
            outer.activity.showRanking = true;                           
            Toast.makeText(outer.activity.getApplicationContext(), 
            		outer.activity.getApplicationContext().getString(R.string.income_tip6, 
            				new Object[] {String.valueOf(newIncome)}), Toast.LENGTH_SHORT).show();
        }
        
		// The member comes from the local member table, not from the activity's own field.
		MemberDataDB memberDataDB = new MemberDataDB(outer.activity.getApplicationContext());
        ApiConnection.getIncome(outer.activity.getApplicationContext(), memberDataDB.getCurrentMember(), new TrainingLocalActivity$14$2$1(this));
	}

	public void onRequestFail(String code) {
		// Failures skip both the toast and the follow-up download.
		if (MyVariable.deBugMode)
		  Log.d("測試0102", "個人版創下自己紀錄新高分上傳積分更新失敗");
	}

	public void onNetworkOrServerFailed(String code) {
		if (MyVariable.deBugMode)
		  Log.d("測試0102", "個人版創下自己紀錄新高分上傳積分更新失敗");
	}

	final TrainingLocalActivity$14 outer;
	final double newIncome;
}
