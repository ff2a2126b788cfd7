/*
 * Listener for the member income download that follows a record-score upload; every outcome only
 * writes a debug-mode log and changes no state.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class TrainingLocalActivity$14$2$1 implements ApiConnection.OnGetIncomeListener {

	TrainingLocalActivity$14$2$1(TrainingLocalActivity$14$2 outer) {
		this.outer = outer;
	}

	public void onRequestSuccess() {
		// Nothing is read back or stored here; success is only logged.
		if (MyVariable.deBugMode)
		   Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 成功");
	}

	public void onRequestFail(String code) {
		if (MyVariable.deBugMode)
		   Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + code);
	}

	public void onNetworkOrServerFailed(String code) {
		if (MyVariable.deBugMode)
		   Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + code);
	}

	final TrainingLocalActivity$14$2 outer;
}
