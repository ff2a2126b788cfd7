/*
 * Last step of the community-version sports upload: after the area income download succeeds, it
 * shows the score-and-income toast, guarded by the showSource flag that the personal-version chain
 * also uses.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class TrainingLocalActivity$15$1$1 implements ApiConnection.OnGetAreaIncomeListener {

	TrainingLocalActivity$15$1$1(TrainingLocalActivity$15$1 outer) {
		this.outer = outer;
	}

	public void onRequestSuccess() {
		// The flag is set first, so only the first success on this activity shows the toast.
		if(!outer.outer.activity.showSource)
        {
            outer.outer.activity.showSource = true;
            Toast.makeText(outer.outer.activity.getApplicationContext(), outer.outer.activity.getString(R.string.income_tip, new Object[] {
                String.valueOf(outer.outer.resultScore), String.valueOf(outer.income)
            }), Toast.LENGTH_SHORT).show();
        }
	}

	public void onRequestFail(String code) {
		// A failed download is only logged in debug mode, and no toast appears.
		if (MyVariable.deBugMode)
		  Log.d("測試1210", "社區版上傳積分更新失敗");
	}

	public void onNetworkOrServerFailed(String code) {
		if (MyVariable.deBugMode)
		  Log.d("測試1210", "社區版上傳積分更新失敗");
	}

	final TrainingLocalActivity$15$1 outer;
}
