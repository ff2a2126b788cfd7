/*
 * Runs once the personal income sync reports completion. It computes the sports income for a
 * finished training and uploads it. When checkIncomeType accepts the video code and score, it also
 * uploads a separate "new" record income. Both uploads are sent back to back without waiting for
 * each other, and each uses its own listener that carries the amount to later callbacks.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.library.MyVariable;

class TrainingStreamingActivity$11 implements ShareCommonAPI.SynchronizeCallback {
    final TrainingStreamingActivity activity;
    final int resultScore;

    TrainingStreamingActivity$11(TrainingStreamingActivity activity, int resultScore) {
        this.activity = activity;
        this.resultScore = resultScore;
    }

    public void loadComplete() {
        // Both factors default to 1, so without a stored sports row the income equals resultScore.
        float score = 1.0F;
        float multiple = 1.0F;
        IncomeTypeDetailDataDB iDB = new IncomeTypeDetailDataDB(this.activity.getApplicationContext());
        IncomeTypeDetailData detailData = iDB.getSports();
        if (detailData != null) {
            score = Float.valueOf(detailData.getScore()).floatValue();
            multiple = Float.valueOf(detailData.getMultiple()).floatValue();
        }

        // Example: score 2, multiple 1.5 and resultScore 10 give income 2 × 1.5 × 10 = 30.0.
        float income = score * multiple * (float) this.resultScore;
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "score=" + score);
        }

        if (MyVariable.deBugMode) {
            Log.d("測試1210", "multiple=" + multiple);
        }

        if (MyVariable.deBugMode) {
            Log.d("測試1210", "income=" + income);
        }

        if (MyVariable.deBugMode) {
            Log.d("測試1210", "resultScore=" + this.resultScore);
        }

        ApiConnection.setIncome(this.activity.getApplicationContext(), "sports", String.valueOf(income), "0", "", "",
                new TrainingStreamingActivity$11$1(this, income));


        // The record check and its amount do not depend on whether the sports upload succeeds.
        if (ShareCommonAPI.checkIncomeType(this.activity.getApplicationContext(), "new", String.valueOf(this.activity.historyData.getVideoCode()), this.resultScore)) {
            double newIncome = ShareCommonAPI.getIncomeWithIncomeType(this.activity.getApplicationContext(), "new");
            ApiConnection.setIncome(this.activity.getApplicationContext(), "new",
                    String.valueOf(newIncome),
                    "0", "", "", new TrainingStreamingActivity$11$2(this, newIncome));
        }
    }

    public void onNetworkOrServerFailed() {
    }
}
