/*
 * Personal-version handler that runs after a first sync completes. It computes the sports income
 * from the training score and uploads it. If the score qualifies as a new record for the played
 * video, it also uploads a separate "new" bonus. Each upload has its own listener chain, and the
 * two run independently, with no order between their results.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.library.MyVariable;

class TrainingLocalActivity$14 implements ShareCommonAPI.SynchronizeCallback {

	/**
	 * The activity gives access to the context, flags and history data; resultScore is the
	 * training score to turn into income.
	 */
	TrainingLocalActivity$14(TrainingLocalActivity activity, int i) {
		this.activity = activity;
		resultScore = i;
	}

	/**
	 * A failed first sync does nothing here: nothing is uploaded and the activity is not moved on.
	 */
	public void onNetworkOrServerFailed() {
	}

	public void loadComplete() {
		  		  
		  IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(activity.getApplicationContext());
		  IncomeTypeDetailData incomeTypeDetailData = incomeTypeDetailDataDB.getSports();
		  Float score = 1f;
	      Float multiple = 1f;
	      // The lookup runs and null is handled, but the factors are overwritten just below.
	      if (incomeTypeDetailData != null) {
	    	  score = Float.valueOf(incomeTypeDetailData.getScore());     	  
	    	  multiple = Float.valueOf(incomeTypeDetailData.getMultiple());
	      }	      
	      // the personal version always uses a factor of 1
	      score = 1.0F;
	      multiple = 1.0F;

	      // With both factors forced to 1, income equals the score, e.g. resultScore 85 gives
	      // 85.0.
	      float income = 1.0F * score * multiple * resultScore;
	      if (MyVariable.deBugMode)
	  		 Log.d("測試1210", "score=" + 1.0F);
	  	  if (MyVariable.deBugMode)
	  		 Log.d("測試1210", "multiple=" + 1.0F);
	  	  if (MyVariable.deBugMode)
		  Log.d("測試1210", "income=" + income);
	  	  if (MyVariable.deBugMode)
	  		 Log.d("測試1210", "resultScore=" + resultScore);
	      // Both uploads pass "0" and two empty strings as the same trailing arguments.
	      ApiConnection.setIncome(
	          activity.getApplicationContext(), 
	      "sports", 
	      String.valueOf(income), 
	      "0", 
	      "", 
	      "", 
	      new TrainingLocalActivity$14$1(this, income));
	      
	      //上傳創造破紀錄的金幣   
	      if (ShareCommonAPI.checkIncomeType(
		    		  activity.getApplicationContext(), 
			 "new", 
			 String.valueOf(activity.historyData.getVideoCode()), 
			 resultScore)) {
	    	  // The bonus amount comes from the shared income type table, not from the score.
	    	  final double newIncome = ShareCommonAPI.getIncomeWithIncomeType(activity.getApplicationContext(), "new");
	    	  ApiConnection.setIncome(
	    			  activity.getApplicationContext(), 
				 "new", 
				 String.valueOf(newIncome), 
				 "0", 
				 "", 
				 "", 
				 new TrainingLocalActivity$14$2(this, newIncome));
	      }        
	}

	final TrainingLocalActivity activity;
	final int resultScore;
}
