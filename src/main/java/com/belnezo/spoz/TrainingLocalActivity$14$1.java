/*
 * Listener for the personal-version sports income upload; on success it starts an income sync
 * whose callback shows the score toast, and on either failure it only logs in debug mode.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class TrainingLocalActivity$14$1 implements ApiConnection.OnSetIncomeListener {

	TrainingLocalActivity$14$1(TrainingLocalActivity$14 outer, float f) {
		this.outer = outer;
		income = f;
	}

	public void onRequestSuccess() {
		if (MyVariable.deBugMode)
		   Log.d("測試1210", "個人版上傳積分更新成功");
		// The sync runs only after the upload succeeds, so the toast never appears for an upload
		// that failed.
		ShareCommonAPI.synchronizeIncome(outer.activity.getApplicationContext(), new TrainingLocalActivity$14$1$1(this));
	}

	public void onRequestFail(String code) {
		if (MyVariable.deBugMode)
		  Log.d("測試1210", "個人版上傳積分更新失敗");
	}

	public void onNetworkOrServerFailed(String code) {
		if (MyVariable.deBugMode)
		   Log.d("測試1210", "個人版上傳積分更新失敗");
	}

	/**
	 * Income computed by the caller; kept here so the toast can show it.
	 */
	final float income;
	final TrainingLocalActivity$14 outer;
}
