/*
 * Fetches area income for every member stored under the logged-in account, sending one
 * getAreaIncome request per member, and reports how the batch went. onHandleIntent reads the
 * UPDATE extra into needBroadcast, checks connectivity through getNetworkState, and reads login
 * and member state from LoginDataDB and MemberDataDB. Every outcome goes through sendBroadcast.
 * When broadcasting is on, it sends a local broadcast carrying a states extra. When it is off, it
 * starts CheckAreaRankScoreIntentService instead. The listeners share successDataSize, which
 * counts successes until the batch size is reached.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;

public class SyncAreaIncomeIntentService extends IntentService {

	private String TAG = SyncAreaIncomeIntentService.class.getSimpleName();
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Successful per-member requests in the current batch; reset to zero before requests are
	 * issued, so with 3 members the third onRequestSuccess makes it equal memberDataSize and
	 * triggers loadComplete.
	 */
	private int successDataSize = 0;
	/**
	 * UPDATE flag of the most recent intent, read by the one-argument sendBroadcast; the API
	 * listeners use their own captured copy instead.
	 */
	private boolean needBroadcast = false;

	public SyncAreaIncomeIntentService() {
		super("SyncAreaIncome");
	}

	@Override
	public void onCreate() {

		if (MyVariable.deBugMode) {
			Log.d(TAG, "onCreate");
		}
		super.onCreate();
		init();
		
		if (MyVariable.deBugMode) {
			Log.d("PPGO", "SyncAreaIncomeIntentService onCreate");
		}
		
	}

	private void init() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

	}

	private void sendBroadcast(String states) {
		sendBroadcast(states, needBroadcast);
	}

	/**
	 * With broadcasting off, states is dropped and the next service in the chain is started, so
	 * success and failure both lead there; with it on, the action is TAG, so receivers must filter
	 * on this class's simple name.
	 */
	private void sendBroadcast(String states, boolean needBroadcast) {
		
		if(!needBroadcast){
			
			startService(new Intent(SyncAreaIncomeIntentService.this, CheckAreaRankScoreIntentService.class));
			
			return;
		}
		
		
		try {
			if (MyVariable.deBugMode) {
				Log.d(TAG, "sendBroadcast states=" + states);
			}
			Intent intent = new Intent();
			intent.putExtra("states", states);
			intent.setAction(TAG);
			
			
			if (MyVariable.deBugMode) {
				Log.d("PPGO", "SyncAreaIncomeIntentService sendBroadcast states=" + states);
			}
			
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

		// A missing UPDATE extra counts as true, so a plain start reports by broadcast; the API
		// callbacks use this request's copy, as a later intent may overwrite the field.
		needBroadcast = intent.getBooleanExtra("UPDATE", true);
		final boolean requestBroadcast = needBroadcast;
		
		if (getNetworkState()) {
			final int memberDataSize;
			
			LoginDataDB loginDataDB=new LoginDataDB(SyncAreaIncomeIntentService.this);
			MemberDataDB memberDataDB=new MemberDataDB(SyncAreaIncomeIntentService.this);
			
			try{
				// A missing current member ends the run with loadComplete, and also keeps
				// getAccount_Encode below from being called on null.
				if(memberDataDB.getCurrentMember()==null)
					sendBroadcast("loadComplete");
				else if(loginDataDB.isLogin() && !memberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest")){
					
					// Members are selected by the logged-in account, not by the current member; an
					// empty list issues no request, so nothing is reported at all.
					ArrayList<MemberData> memberDatas = memberDataDB.getDataByAccount(loginDataDB.getData().getAccount_Encode());
					memberDataSize = memberDatas.size();
					successDataSize = 0;
					for (MemberData data : memberDatas) {
						ApiConnection.getAreaIncome(SyncAreaIncomeIntentService.this, data, new ApiConnection.OnGetAreaIncomeListener() {

							@Override
							public void onRequestSuccess() {
								successDataSize++;

								// Each failure reports onNetworkOrServerFailed on its own, and any
								// failure keeps the count below the batch size, so loadComplete is
								// not sent for that batch.
								if (successDataSize == memberDataSize) {
									sendBroadcast("loadComplete", requestBroadcast);
								}
							}

							@Override
							public void onRequestFail(String message) {
								
								sendBroadcast("onNetworkOrServerFailed", requestBroadcast);
							}

							@Override
							public void onNetworkOrServerFailed(String message) {
								
								sendBroadcast("onNetworkOrServerFailed", requestBroadcast);
							}
						});
					}

				}else{
					sendBroadcast("loadComplete");
				}
			}finally{
				// Closed as soon as the requests are issued, before their listeners run; the
				// listeners do not touch these instances.
				memberDataDB.close();
				loginDataDB.close();
			}		
			
		} else {
			// Offline runs report loadComplete (or chain on) rather than a failure state.
			sendBroadcast("loadComplete");
		}
	}

	@Override
	public void onDestroy() {

		if (MyVariable.deBugMode) {
			Log.d(TAG, "onDestroy");
		}

		super.onDestroy();
	}
	
	/**
	 * Global.IsTOP forces true whatever BaseUtils.isNetworkAvailable reports, so the online path
	 * is taken without a connection check.
	 */
	public boolean getNetworkState() {

		boolean networkAvailable = false;
		networkAvailable = BaseUtils.isNetworkAvailable(this);
		if (Global.IsTOP) {
			networkAvailable = true;
		}
		return networkAvailable;
	}
}
