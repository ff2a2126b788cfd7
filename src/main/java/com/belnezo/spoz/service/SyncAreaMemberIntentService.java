/*
 * Uploads member records whose ins_upload is not "1". When none were pending, or a forced update
 * was requested, it then downloads the area's member list into the local databases and reports the
 * result. The online path runs addMemberInfo for each pending row and may start
 * BLEGroupBindIntentService. For a logged-in user it then calls either getReplyTime followed by
 * getAreaMember, when no timestamp is stored, or getReplyTimestamps. The offline path reports
 * noNetwork or noNetworkButOK, depending on login and picture data. sendBroadcast either sends a
 * local broadcast keyed by TAG, or, when UPDATE is false, uses setBackgroundRun to start the
 * follow-up services.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BaseUtils;

public class SyncAreaMemberIntentService extends IntentService {

	private String TAG = SyncAreaMemberIntentService.class.getSimpleName();
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * UPDATE flag of the latest intent, used by the one-argument sendBroadcast; callbacks capture
	 * requestBroadcast instead.
	 */
	private boolean needBroadcast = false;

	public SyncAreaMemberIntentService() {
		super("SyncAreaMember");
	}

	@Override
	public void onCreate() {

		if (MyVariable.deBugMode) {
			Log.d(TAG, "onCreate");
		}
		super.onCreate();
		init();
		
		if (MyVariable.deBugMode) {
			Log.d("PPGO", "SyncAreaMemberIntentService onCreate");
		}
		
	}

	private void init() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	private void sendBroadcast(String states) {
		sendBroadcast(states, needBroadcast);
	}

	/**
	 * With broadcasting off, every outcome, failures included, starts the follow-up services and
	 * states is discarded.
	 */
	private void sendBroadcast(String states, boolean needBroadcast) {
		
		if(!needBroadcast){
			setBackgroundRun();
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
	/**
	 * Both services get UPDATE false so they stay silent and keep chaining;
	 * SyncAreaIncomeIntentService in turn starts CheckAreaRankScoreIntentService.
	 */
	private void setBackgroundRun(){
		//AreaIncome
				Intent intent=new Intent(SyncAreaMemberIntentService.this,SyncAreaIncomeIntentService.class);
				intent.putExtra("UPDATE", false);
				startService(intent);
				//check contract
				intent=new Intent(SyncAreaMemberIntentService.this,CheckMemberContractIntentService.class);
				intent.putExtra("UPDATE", false);
				startService(intent);
				
				//群組綁定
				if(Global.IsCommunity30)
				   startService(new Intent(SyncAreaMemberIntentService.this, BLEGroupBindIntentService.class));
				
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
	
	public boolean getNetworkState() {

		boolean networkAvailable = false;
		networkAvailable = BaseUtils.isNetworkAvailable(this);
		if (Global.IsTOP) {
			networkAvailable = true;
		}
		return networkAvailable;
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		needBroadcast = intent.getBooleanExtra("UPDATE", true);
		final boolean requestBroadcast = needBroadcast;
		
		// MandatoryUpdate forces the download even with pending uploads, clears the local member
		// table before inserting, and sends timestamp "0" on the getReplyTimestamps path.
		final boolean mandatory_update =intent.getBooleanExtra("MandatoryUpdate",false);
		final String currentTimeStamp;
		int numberNotUpload = 0;
		if (getNetworkState()) {
			// 上傳尚未上傳的會員資料
			MemberDataDB memberDataDB = new MemberDataDB(SyncAreaMemberIntentService.this);
			// Pending rows are those whose ins_upload is anything other than "1", so a new row
			// stays pending until an upload succeeds.
			List<MemberData> memberDataNoInsUpload = memberDataDB.getDatasWhere("ins_upload != ?",new String[]{"1"});
			memberDataDB.close();
			// Counted once before the uploads start; the success callbacks do not change it, so
			// the download gate below uses this initial count.
			numberNotUpload=memberDataNoInsUpload.size();
			
			
			for(final MemberData data: memberDataNoInsUpload){
				
				if(MyVariable.deBugMode){Log.d("測試1213", "synchronizeAreaMember data="+data.getName_Decode()
						+" isCurrent="+data.getCurrent());}
				

				// A success writes the server's account and member code back and marks the row "1"
				// so later runs skip it; failures only log and the row stays pending.
				ApiConnection.addMemberInfo(SyncAreaMemberIntentService.this, data, new ApiConnection.OnAddMemberInfoListener() {
					
					//上傳成功
					@Override
					public void onRequestSuccess(String account, String member_code, String ins_upload) {
						
						MemberDataDB memberDataDB = new MemberDataDB(SyncAreaMemberIntentService.this);
						data.setAccount(account);
						data.setMemberCode(member_code);
						data.setInsUpload("1");
						memberDataDB.updateData(data);
						memberDataDB.close();
					}
					
					//上傳失敗
					@Override
					public void onRequestFail(String message) {
						if (MyVariable.deBugMode) {Log.d(TAG, "上傳使用者資料失敗"+message);}				
					}
					
					//上傳失敗
					@Override
					public void onNetworkOrServerFailed(String message) {
						if (MyVariable.deBugMode) {Log.d(TAG, "上傳使用者資料失敗"+message);					
						}
					}
				});
			}
			
			//群組綁定
			if(Global.IsCommunity30)
			   startService(new Intent(SyncAreaMemberIntentService.this, BLEGroupBindIntentService.class));
			
			//若有需上傳資料則先不下載最新其他人資料
			if(numberNotUpload == 0 || mandatory_update){
				if (MyVariable.deBugMode) {Log.d(TAG, "會員資料上傳完成");}	
			}else{
				if (MyVariable.deBugMode) {Log.d(TAG, "不需同步社區");}	
				// Example: 2 pending rows without MandatoryUpdate report loadComplete here and
				// skip the download until a run finds nothing pending.
				sendBroadcast("loadComplete");
				return;
			}
			
			
				// Closed in the finally below once the API calls are issued; the callbacks open
				// their own LoginDataDB and MemberDataDB instances.
				LoginDataDB loginDataDB = new LoginDataDB(SyncAreaMemberIntentService.this);
				// 先抓取登入資訊得到Timestamp
				try{

					if (loginDataDB.isLogin()) {						
						
						final LoginData loginData = loginDataDB.getData();
						currentTimeStamp = loginData.getTimeStamp();
						// An empty stored timestamp means no member list has been saved with one
						// yet, so the server's reply time is fetched first and compared.
						if(currentTimeStamp.contentEquals("")){
							
							ApiConnection.getReplyTime(loginData, new ApiConnection.OnReplyTimeListener() {
								
								@Override
								public void onRequestSuccess(String getTimestamps, String codeMessage) {
									// currentTimeStamp is empty on this path, so any reply except
									// an empty one or "0" leads to getAreaMember.
									if(!currentTimeStamp.equals(getTimestamps)&& !getTimestamps.equals("0") ){
										if (MyVariable.deBugMode) {Log.d(TAG, "原有timeStamp="+currentTimeStamp+" 新的timeStamp="+getTimestamps+ " 更新使用者資料!");}
										if (MyVariable.deBugMode) {Log.d(TAG, "20241217 call API2.2");}
										ApiConnection.getAreaMember(SyncAreaMemberIntentService.this, loginData, new ApiConnection.OnGetAreaMemberListener() {
											
											@Override
											public void onRequestSuccess(final ArrayList<MemberData> getMemberDatas,final JSONArray getjsonMemberDatas) {
												LoginDataDB loginDataDB = new LoginDataDB(SyncAreaMemberIntentService.this);
												MemberDataDB memberDataDB = new MemberDataDB(SyncAreaMemberIntentService.this);
												try{
													// Clearing first makes the downloaded list replace
													// the table instead of being added to it.
													if (mandatory_update){
														memberDataDB.deleteAll();	
												   }													
													// One-shot flag: cleared before use, then the
													// community name comes from the first member's area
													// name; with an empty list the flag is still cleared
													// and no name is stored.
													if(Parameter.NeedCommunityName){
														Parameter.NeedCommunityName = false;
												        if(getMemberDatas.size()>0){
												        	loginDataDB.updateCommunityName(getMemberDatas.get(0).getAreaName_Encode());
												       
												        }
													}
													
													memberDataDB.insertMultipleData(getMemberDatas);
													
													// 多個使用者設定目前使用
													memberDataDB.setDefultCurrent();
													
													// Entry i of the JSON array is paired with member i.
													// The database write uses the member_code read from
													// that JSON entry. A JSONException skips only that
													// entry.
													for(int i=0;i<getMemberDatas.size();i++){
														 try {
															 
															 JSONObject jsonObject = getjsonMemberDatas.getJSONObject(i);															 														 
															 JSONObject datContract = jsonObject.getJSONObject("member_status");		
															 getMemberDatas.get(i).setMember_status(datContract.toString());
															 String member_code = jsonObject.getString("member_code");
															
															 memberDataDB.setMemberStatus(member_code,datContract.toString());
															
														} catch (JSONException e) {
														}
													}
												
													
													if (MyVariable.deBugMode) {Log.d(TAG, "會員資料存入SQLite完成");}
										
													// 存入timeStamp
									        	   loginDataDB.upDateTimeStamp(getTimestamps);								
													
												}
												finally{
													memberDataDB.close();
													loginDataDB.close();
												}
												
												sendBroadcast("loadComplete", requestBroadcast);
											}
											
											@Override
											public void onRequestFail(final String getFailedMessage) {
												if (MyVariable.deBugMode) {Log.d(TAG, "synchronizeAreaMember 會員資料存入SQLite失敗 onRequestFail"+getFailedMessage);}
												sendBroadcast("loadComplete", requestBroadcast);
											}
											
											@Override
											public void onNetworkOrServerFailed(String errorMessage) {
												if (MyVariable.deBugMode) {Log.d(TAG, "synchronizeAreaMember 會員資料存入SQLite失敗 onNetworkOrServerFailed "+errorMessage);}
												sendBroadcast("loadComplete", requestBroadcast);				
											}
										});
							
									}else{
										// Same time or "0": nothing is stored and the stored
										// timestamp stays empty, yet loadComplete is still
										// reported.
										sendBroadcast("loadComplete", requestBroadcast);
										if (MyVariable.deBugMode) {Log.d(TAG, "synchronizeAreaMember 會員資料Timestamp已存在不用再次寫入");}
									}
							
								}
								
								@Override
								public void onRequestFail(String failedMessage) {
								
									if (MyVariable.deBugMode) {Log.d(TAG, "getReplyTime 同步社區onRequestFail");}
									sendBroadcast("loadComplete", requestBroadcast);
								}
								
								@Override
								public void onNetworkOrServerFailed(String errorMessage) {
									
									if (MyVariable.deBugMode) {Log.d(TAG, "getReplyTime 同步社區onNetworkOrServerFailed");}
									sendBroadcast("loadComplete", requestBroadcast);
								}
							});
							
							
						}else{
							
							// Only the copy sent to the server becomes "0"; currentTimeStamp keeps
							// the stored value for the comparison below.
							if(mandatory_update){
								loginData.setTimeStamp("0");
							}
							ApiConnection.getReplyTimestamps(loginData.getAccount_Encode(), loginData.getTimeStamp(), new ApiConnection.OnReplyTimestampsListener() {

								@Override
							    public void onRequestSuccess(String theTimestamps, String notUploadMember,ArrayList<MemberData> members) {
							     
									LoginDataDB loginDataDB = new LoginDataDB(SyncAreaMemberIntentService.this);
									MemberDataDB memberDataDB = new MemberDataDB(SyncAreaMemberIntentService.this);
									// The table is cleared only when the server returned a list,
									// so a null list on a forced update keeps the old rows.
									if (mandatory_update && members != null){
										memberDataDB.deleteAll();	
									}
									// && binds before ||. Example: stored "100", reply "100" skips
									// the save unless MandatoryUpdate is set, and with it set the
									// save runs even for reply "0".
									if(!currentTimeStamp.equals(theTimestamps)&& !theTimestamps.equals("0") || mandatory_update){
					
										if(Parameter.NeedCommunityName){
											Parameter.NeedCommunityName = false;
									        if(members != null && members.size()>0){
									        	loginDataDB.updateCommunityName(members.get(0).getAreaName_Encode());
									       
									        }
										}
							
										// With a null list neither the timestamp nor any member is
										// saved, so the next run asks again with the old
										// timestamp.
										if (members != null) {

											loginDataDB.upDateTimeStamp(theTimestamps);
											memberDataDB.insertMultipleData(members);
											// 多個使用者設定目前使用
											memberDataDB.setDefultCurrent();
										
											

										}
									}
									
									loginDataDB.close();
									memberDataDB.close();
									
									if (MyVariable.deBugMode) {Log.d(TAG, "synchronizeAreaMember 會員資料Timestamp已存在不用再次寫入");}
									sendBroadcast("loadComplete", requestBroadcast);
								}
							
								// Both failure callbacks report loadComplete, as the other
								// path does.
								@Override
								public void onRequestFail(String failedMessage) {sendBroadcast("loadComplete", requestBroadcast);}
								
								@Override
								public void onNetworkOrServerFailed(String errorMessage) {sendBroadcast("loadComplete", requestBroadcast);}
							});
					
						}

					}else{
						// Not logged in; with UPDATE false this still starts the follow-up
						// services.
						sendBroadcast("notLogin");
					}
				}finally{
					loginDataDB.close();
					
				}
					

		} else {

			// Offline: noNetwork when not logged in or some group entries still lack a picture or
			// detail picture, otherwise noNetworkButOK.
			LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
			GroupListDataDB groupListDataDB = new GroupListDataDB(getApplicationContext());
			try{
				if (loginDataDB.notLogin() 
						|| groupListDataDB.getNoPictureData().size()>0 
						|| groupListDataDB.getNoDetailPictureData().size()>0) {
					
					sendBroadcast("noNetwork");
					
				}else{
					sendBroadcast("noNetworkButOK");
				}
			}
			finally{
				loginDataDB.close();
				groupListDataDB.close();
			}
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
	 * Blocks its thread for 3 seconds, then reports noNetworkButOK through the field-based
	 * sendBroadcast; an interrupt only cuts the wait short.
	 */
	private Runnable delaySec = new Runnable() {
		
		
		@Override
		public void run() {
			 
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			setNoWifi();		
		}
		
		private void setNoWifi(){
			sendBroadcast("noNetworkButOK");
		}
	};
	
}
