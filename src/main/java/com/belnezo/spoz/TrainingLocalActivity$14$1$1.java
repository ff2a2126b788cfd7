/*
 * Final step of the personal-version sports score upload: once the income sync reports completion,
 * it shows a toast with the training score and the uploaded income, unless the activity's
 * showSource flag says one was already shown.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class TrainingLocalActivity$14$1$1 implements ShareCommonAPI.SynchronizeCallback {

	TrainingLocalActivity$14$1$1(TrainingLocalActivity$14$1 outer) {
		this.outer = outer;
	}

	public void loadComplete() {
		// The flag is set before the toast is built, so a later completion on the same activity
		// skips it; income_tip gets two format arguments, score first and income second.
		if(!outer.outer.activity.showSource)
        {
            outer.outer.activity.showSource = true;
            Toast.makeText(outer.outer.activity.getApplicationContext(), outer.outer.activity.getString(R.string.income_tip, new Object[] {
                String.valueOf(outer.outer.resultScore), String.valueOf(outer.income)
            }), Toast.LENGTH_SHORT).show();
        }
	}

	public void onNetworkOrServerFailed() {
		// A failed sync is only logged, and only in debug mode; the user sees nothing.
		if (MyVariable.deBugMode)
		   Log.d("測試1210", "個人版同步積分失敗");
	}

	final TrainingLocalActivity$14$1 outer;
}
