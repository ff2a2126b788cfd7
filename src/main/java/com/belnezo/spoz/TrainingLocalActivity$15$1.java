/*
 * Listener for the community-version sports income upload; on success it downloads the area income
 * for the activity's current member, and that callback shows the toast.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class TrainingLocalActivity$15$1 implements ApiConnection.OnSetAreaIncomeListener {

	TrainingLocalActivity$15$1(TrainingLocalActivity$15 outer, float f) {
		this.outer = outer;
		income = f;
	}

	public void onRequestSuccess() {
		if (MyVariable.deBugMode)
		  Log.d("測試1210", "社區版上傳積分更新成功");
		// This uses the activity's currentMember field, whereas the record-score path reads the
		// member from MemberDataDB.
		ApiConnection.getAreaIncome(
				outer.activity.getApplicationContext(), 
				outer.activity.currentMember, 
				new TrainingLocalActivity$15$1$1(this));
	}

	public void onRequestFail(String code) {
		if (MyVariable.deBugMode)
		   Log.d("測試1210", "社區版上傳積分更新失敗");
	}

	public void onNetworkOrServerFailed(String code) {
		if (MyVariable.deBugMode)
		   Log.d("測試1210", "社區版上傳積分更新失敗");
	}

	final float income;
	final TrainingLocalActivity$15 outer;
}
