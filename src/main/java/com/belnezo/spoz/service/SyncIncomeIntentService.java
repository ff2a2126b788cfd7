/*
 * Refreshes the current member's income and then checks the system time with the server. It
 * reports loadComplete on success and showTryAgain on any failure. onHandleIntent sets
 * needBroadcast from the UPDATE extra and, if online and logged in as a non-guest, chains
 * getIncome, getSystemTime and get_member_service. sendBroadcast sends a local broadcast with
 * action TAG, or, with broadcasting off, starts CheckAreaRankScoreIntentService with UPDATE false.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;

public class SyncIncomeIntentService extends IntentService {

	private String TAG = SyncIncomeIntentService.class.getSimpleName();
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * UPDATE flag of the latest intent, read by the one-argument sendBroadcast; the API callbacks
	 * use the captured requestBroadcast.
	 */
	private boolean needBroadcast = false;

	public SyncIncomeIntentService() {
		super("SyncIncome");
	}

	@Override
	public void onCreate() {

		if (MyVariable.deBugMode) {
			Log.d(TAG, "onCreate");
		}
		super.onCreate();
		init();
	}

	private void init() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

	}

	private void sendBroadcast(String states) {
		sendBroadcast(states, needBroadcast);
	}

	/**
	 * With broadcasting off the states value is dropped and the rank score check is started
	 * instead, so showTryAgain and loadComplete both lead to it.
	 */
	private void sendBroadcast(String states, boolean needBroadcast) {
		
		if(!needBroadcast){
			Intent intent = new Intent(SyncIncomeIntentService.this, CheckAreaRankScoreIntentService.class);
			intent.putExtra("UPDATE", false);
			startService(intent);
			
			return;
		}
		
		
		try {
			if (MyVariable.deBugMode) {
				Log.d(TAG, "sendBroadcast states=" + states);
			}
			Intent intent = new Intent();
			intent.putExtra("states", states);
			intent.setAction(TAG);

			mLocalBroadcastManager.sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Intent是起動Service的訊息封包, startId是每個Service開始的次數, Service會用startId來唯一識別每次執行
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (MyVariable.deBugMode) {
			Log.d(TAG, "onStartCommand");
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
		if (MyVariable.deBugMode) {
			Log.d(TAG, "onStart");
		}
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {

		if (MyVariable.deBugMode) {
			Log.d(TAG, "onBind");
		}

		return super.onBind(intent);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
		if (MyVariable.deBugMode) {
			Log.d(TAG, "setIntentRedelivery");
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	
		needBroadcast = intent.getBooleanExtra("UPDATE", true);
		final boolean requestBroadcast = needBroadcast;
		
		if(MyVariable.deBugMode){Log.d(TAG,"同步個人版積分取得系統時間比對 onHandleIntent");}
		if (getNetworkState()) {

			LoginDataDB loginDataDB = new LoginDataDB(
					SyncIncomeIntentService.this);
			MemberDataDB memberDataDB = new MemberDataDB(
					SyncIncomeIntentService.this);
			
			try{
				// Only a logged-in, non-guest current member is synced; any other case reports
				// loadComplete immediately.
				if (loginDataDB.isLogin()
						&& !memberDataDB.getCurrentMember().getAccount_Encode()
								.equals("spoz_guest")) {

					// The system time is checked only after getIncome succeeds; a failure at
					// either step reports showTryAgain and ends the chain.
					ApiConnection.getIncome(SyncIncomeIntentService.this,
							memberDataDB.getCurrentMember(),
							new ApiConnection.OnGetIncomeListener() {

								@Override
								public void onRequestSuccess() {

									ApiConnection
											.getSystemTime(
													SyncIncomeIntentService.this,
													new ApiConnection.OnGetSystemTimeListener() {

														@Override
														public void onCheckOK() {
												
														    if(MyVariable.deBugMode){Log.d("測試1227", "onCheckOK");}
														    
														    // Reported before the member service request, so
														    // receivers see loadComplete whatever that request
														    // returns; its listener ignores all three outcomes.
														    sendBroadcast("loadComplete", requestBroadcast);
														    
														    // A fresh instance is opened because the outer
														    // MemberDataDB is closed in the finally once the
														    // first request is issued.
														    MemberDataDB memberDataDB=new MemberDataDB(SyncIncomeIntentService.this);
														    String account = memberDataDB.getCurrentMember().getAccount_Encode();
														    memberDataDB.close();
														    
														    Config config = Config.getInstance(SyncIncomeIntentService.this);
														    ApiConnection.get_member_service(account, config,  new ApiConnection.OnGetMemberServiceListener(){    

														    	  public void onResponse(final ArrayList<ExerciseServiceData> data) {
														    	  }

															      @Override
															      public void onFailure() {
															      }

															      @Override
															      public void onNoData() {
															      }
														      });
														    
														    
														}

														@Override
														public void onRequestFail(
																String message) {

															sendBroadcast("showTryAgain", requestBroadcast);

														}

														@Override
														public void onNetworkOrServerFailed(
																String message) {

															sendBroadcast("showTryAgain", requestBroadcast);
														}

													});

								}

								@Override
								public void onRequestFail(String message) {

									sendBroadcast("showTryAgain", requestBroadcast);

								}

								@Override
								public void onNetworkOrServerFailed(
										String message) {

									sendBroadcast("showTryAgain", requestBroadcast);
								}

							});

				} else {
					sendBroadcast("loadComplete");
				}
			}finally{
				// Closed right after getIncome is issued, before any callback runs.
				memberDataDB.close();
				loginDataDB.close();
			}
			

		} else {
			// Offline runs report loadComplete rather than showTryAgain.
			sendBroadcast("loadComplete");
		}

	}

	

	/**
	 * Global.IsTOP overrides the connectivity check and always yields true.
	 */
	public boolean getNetworkState() {

		boolean networkAvailable = false;
		networkAvailable = BaseUtils.isNetworkAvailable(this);
		if (Global.IsTOP) {
			networkAvailable = true;
		}
		return networkAvailable;
	}

	@Override
	public void onDestroy() {

		if (MyVariable.deBugMode) {
			Log.d(TAG, "onDestroy");
		}

		super.onDestroy();
	}

}
