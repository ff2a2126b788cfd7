/*
 * Community-version handler run after a first sync. It may record a daily AI training entry, then
 * computes the sports income from the local score and multiple factors and the training score, and
 * uploads it as area income. If the score qualifies as a new record for the played video, it also
 * uploads a "new" bonus. The upload results arrive independently through their own listener
 * chains.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

class TrainingLocalActivity$15 implements ShareCommonAPI.SynchronizeCallback {

	TrainingLocalActivity$15(TrainingLocalActivity activity, int i, int j) {
		this.activity = activity;
		video_code = i;
		resultScore = j;
	}

	/**
	 * Unlike the personal version, a failed sync still moves the activity on to the training
	 * result screen.
	 */
	public void onNetworkOrServerFailed() {
		activity.goTrainingResult();
	}

	public void loadComplete() {
	      IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(activity.getApplicationContext());
	      IncomeTypeDetailData incomeTypeDetailData = incomeTypeDetailDataDB.getSports();	     
	      Float score = 1f;
	      Float multiple = 1f;
	      // When no sports row exists, both factors stay at 1, so income equals the score.
	      if (incomeTypeDetailData != null) {
	    	  score = Float.valueOf(incomeTypeDetailData.getScore());     	  
	    	  multiple = Float.valueOf(incomeTypeDetailData.getMultiple());
	      }
	      // The daily training record is sent when daily tasks are on or the activity is in course
	      // mode; the member code comes from Parameter in community mode, otherwise from
	      // Global.account_, and no listener is passed.
	      if ((Parameter.IsOpenDailyTask() || activity.IsCourse)) { //判斷是否有開啟每日任務
	     	  String memCode;
	     	  if (Global.IsCommunity)
	     		 memCode = Parameter.getMemCode(); //取得會員編號
	     	  else
	     		 memCode = Global.account_;  	
	     	  //呼叫ai daily training紀錄api
	     	  ApiConnection.setAiTrainingDay(String.valueOf(video_code), memCode, null);        	  
	      }
	      
	      // For example, score 2, multiple 1.5 and resultScore 80 give an income of 240.0.
	      float income = score * multiple * resultScore;
	      if (MyVariable.deBugMode)
	  		 Log.d("測試1210", "score=" + score);	  	
	  	  if (MyVariable.deBugMode)
	  		 Log.d("測試1210", "multiple=" + multiple);	  	  
	  	  if (MyVariable.deBugMode)
		     Log.d("測試1210", "income=" + income);	  		  	  
	  	  if (MyVariable.deBugMode)
	  		 Log.d("測試1210", "resultScore=" + resultScore);
	      // This uploads to area income rather than to the personal income endpoint.
	      ApiConnection.setAreaIncome(
		        activity.getApplicationContext(), 
		    "sports", 
		    String.valueOf(income), 
		    "0", 
		    "", 
		    "", 
		    new TrainingLocalActivity$15$1(this, income));	  
	     
	      //上傳創造破紀錄的金幣
	      if (ShareCommonAPI.checkIncomeType(
	    		  activity.getApplicationContext(), 
		 "new", 
		 String.valueOf(activity.historyData.getVideoCode()), 
		 resultScore)) {
	    	  // The bonus amount is looked up from the shared income type table, independent of
	    	  // the score.
	    	  final double newIncome = ShareCommonAPI.getIncomeWithIncomeType(activity.getApplicationContext(), "new");
	    	  ApiConnection.setAreaIncome(
	    			  activity.getApplicationContext(), 
				 "new", 
				 String.valueOf(newIncome), 
				 "0", 
				 "", 
				 "",
				 new TrainingLocalActivity$15$2(this, newIncome));
	      }
	}

	final TrainingLocalActivity activity;
	final int video_code;
	final int resultScore;
}
