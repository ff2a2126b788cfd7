/*
 * Turns an asynchronous customer-status lookup into three callback flows that report their outcome
 * through listener interfaces instead of return values. Each flow creates a CustStatus and waits
 * for its onResult callback. On a null bean or an empty user id it shows an alert and stops;
 * otherwise it passes the bean data onward. The first-open flow goes on to setIdeabusUserAdd,
 * which registers the user with the server and stores an encrypted account in Parameter.
 * setCallAPI9_16 and setTOPContractCheck then weigh locally stored unexpired contracts against the
 * shared BaseActivity.TOP_Purchase_Status to choose goNextPage or getNewTOPBilling. The reply flow
 * instead builds a purchase Intent when the contract end date has expired.
 */
package com.belnezo.spoz.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozContractDB;

import java.util.ArrayList;

import net.tinp.toputil.CustBean;
import net.tinp.toputil.CustStatus;
import net.tinp.toputil.utils.MacAddress;

/**
 * Holds only static helpers and keeps no fields; state lives in Parameter, the local databases and
 * BaseActivity.TOP_Purchase_Status.
 */
public class TOPFunction {
	/**---選購TOP合約用物件--*/
	public interface OnCustBeanReplyListener {
		/**----重新取得合約*/
		public void reacquireContract();
		/**----前往計費-----*/
		public void gotoBilling(Intent intent);
	}
	
	/**---初次使用APP用物件--*/
	public interface OnCustBeanFirstOpenListener {
		/**----新合約，需要客戶主動訂*/
		public void getNewTOPBilling();
		/**----直接進入Spoz*/
		public void goNextPage();
		/**---無custBean(CurStatus)*/
		public void NoCustBeanError();
		/**---無custNo*/
		public void NoCustNoError();
		/**-----呼叫伺服器新增使用者失敗*/
		public void AddUserFail();
	}
	
	/**---是否有使用TOP MAC*/
	public interface OnCustBeanCodeListener {
		/**---有CustBean,status+userNo+Code*/
		public void getCustBeanCode(String userNo, String userName, String Code);
		/**---no CustBean error*/
		public void NoCustBeanError();
		/**---no userNo error*/
		public void NoCustNoError();
	}
	/**-----取得TOP設備MAC(ATV)*/
	public static String getTOPMacAddress(Activity activity){
		// Returns the ATV reading only; getMacAddress is used just for the diagnostic toasts in
		// the error branches.
		MacAddress mac = new MacAddress(activity);
		return mac.getMacATV();
	}
	
	/**-----整套客戶購買取得授權碼
	 * @param listener*/
	public static void getTOPBillingCodeState(final Activity activity, final OnCustBeanCodeListener listener){
		// Results come only through onResult, so callers must wait for a listener method rather
		// than use anything after this call returns.
		final CustStatus custStatus = new CustStatus();
		custStatus.getCustStatus(activity, new CustStatus.CustCallback() {
			
			@Override
			public void onResult(CustBean custBean, String status) {
				//null錯誤
				if (custBean == null) {
					// On a null bean, NoCustBeanError runs only after the user dismisses the
					// alert, not straight away.
					MyAlert.showTOPServiceException(activity, new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.NoCustBeanError();
						}
					});
					return;
				}
				
				// The user id drives every later step, and an empty id is handled as its own error
				// below.
				final String custNo = custBean.getUserId(); //取的customNo
				String Code = custBean.getCode(); //取得授權碼
				String UserName = custBean.getUserName(); //取的客戶姓名
				//-----(自訂)用戶名稱為空處理
				if (custNo.contentEquals("")) {
					MyAlert.showTOPServiceException(activity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The toast shows the empty id next to both MAC readings so the device
							// can be identified, and then NoCustNoError is reported.
							MacAddress getAddress = new MacAddress(activity);
							String MacATV = getAddress.getMacATV();
							String MacAddress = getAddress.getMacAddress();
							Toast.makeText(activity, "custNo:" + custNo + "\nMacATV:" + MacATV + "\nMacAddress:" + MacAddress, Toast.LENGTH_SHORT).show();
							
							listener.NoCustNoError();
						}
					});
					// Only a bean with a non-empty user id reaches getCustBeanCode, which receives
					// the id, name and authorization code in that order.
					return;
				}
				
				//正常
				listener.getCustBeanCode(custNo, UserName, Code);
			}
		});
	}
	
	/**-----重新整理取得新合約，並回傳Intent
	 * @param listener*/
	public static void setGotoTOPBilling(final Activity activity, final OnCustBeanReplyListener listener){
		final CustStatus custStatus = new CustStatus();
		
		custStatus.getCustStatus(activity, new CustStatus.CustCallback() {
			
			@Override
			public void onResult(CustBean custBean, String status) {
				//null錯誤
				if (custBean == null) {
					// In this flow both error alerts have empty click handlers, so neither
					// listener method is called on a null bean or an empty id.
					MyAlert.showTOPServiceException(activity, new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					return;
				}
				
				// Despite its name, this holds the user id, which is later sent as the customer
				// number extra.
				final String userName = custBean.getUserId(); //取的customNo
				//-----(自訂)用戶名稱為空處理
				if (userName.contentEquals("")) {
					MyAlert.showTOPServiceException(activity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					return;
				}
				
				//-----TOP到期未更新合約
				if (MyVariable.getTOPIsExpire(custBean.getEdate())) {
					//-----取得客戶的電話號碼---廣研買合約
					String Tel = custBean.getTel();
					
					// The billing type, order number and factory code are fixed strings sent as
					// required extras for the purchase screen.
					final String billing = "H";
					final String partnerID = "1234567890";
					final String cuttCode = "YOUR_TOP_FACTORY_ID";
					Intent purchaseIntent = new Intent();
					// The explicit component and the matching action both point at the purchase
					// activity in another package; the callback-activity extra names the screen
					// that flow should return to.
					purchaseIntent.setComponent(new ComponentName("net.tinp.app_boss_android", "net.tinp.app_boss_android.topBuyGroupActivity"));
					purchaseIntent.setAction("net.tinp.app_boss_android.topBuyGroupActivity");
					
					Bundle bundle = new Bundle();
					//*** 必填參數-1：給TOP的廠商代碼 ...
					bundle.putString("APP_BOSS_ANDROID_FACID", cuttCode);
					//*** 必填參數-2：訂單號碼，請傳入string ...
					bundle.putString("APP_BOSS_ANDROID_PAYID", partnerID);
		            //*** 必填參數-3：App package name字串值 ...
		            bundle.putString("APP_BOSS_ANDROID_PACKAGENAME", "com.ideabus.spoz");
		            //*** 必填參數-4：計費類型 ...
		            bundle.putString("APP_BOSS_ANDROID_PTYPE", billing);
		            //必填參數-5：a user's identity(TOP會員帳號) ...
		            bundle.putString("APP_BOSS_ANDROID_CUSTNO", userName);
		            //*** 非必填選項-7：客戶聯絡電話
		          	bundle.putString("APP_BOSS_ANDROID_TELM", Tel);
		            //*** 必填參數-10：callback的activity
		            bundle.putString("APP_BOSS_ANDROID_CALLBACK_ACT", "com.ideabus.spoz.LogoActivity");
		            
					purchaseIntent.putExtras(bundle);
					// The Intent is only handed back, so starting the purchase activity is up to
					// the listener.
					listener.gotoBilling(purchaseIntent);
					
				//沒有過期
				}else {
					//-----正常再次重整合約
					listener.reacquireContract();
				}
			}
		});
		
	}
	
	/**-----判斷是否首次使用，並呼叫mySpozPass註冊
	 * @param listener*/
	public static void getTOPFistOpenState(final Activity activity, final OnCustBeanFirstOpenListener listener){
		final CustStatus custStatus = new CustStatus();
		custStatus.getCustStatus(activity, new CustStatus.CustCallback() {
			
			@Override
			public void onResult(CustBean custBean, String status) {
				//null錯誤
				if (custBean == null) {
					MyAlert.showTOPServiceException(activity, new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.NoCustBeanError();
						}
					});
					return;
				}
				//-----正常取值
				final String custNo = custBean.getUserId(); //取的customNo
				final String Code = custBean.getCode(); //取得授權碼
				final String UserName = custBean.getUserName(); //取的客戶姓名
				//-----(自訂)用戶名稱為空處理
				if (custNo.contentEquals("")) {
					MyAlert.showTOPServiceException(activity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MacAddress getAddress = new MacAddress(activity);
							String MacATV = getAddress.getMacATV();
							String MacAddress = getAddress.getMacAddress();
							Toast.makeText(activity, "custNo:" + custNo + "\nMacATV:" + MacATV + "\nMacAddress:" + MacAddress, Toast.LENGTH_SHORT).show();
							
							listener.NoCustNoError();
						}
					});
					return;
				}
				//-----新增使用者
				setIdeabusUserAdd(activity, custNo, UserName, custBean, listener);
			}
		});
	}
	
	/**---新增使用者後檢查合約*/
	public static void setIdeabusUserAdd(final Activity activity, final String tempUser, final String userName, final CustBean custBean, final OnCustBeanFirstOpenListener listener){
		// The raw id is mapped through getCompanyPartners before registration, and the same
		// mapping, encrypted, becomes the stored account in the success paths.
		String custNo = MyVariable.getCompanyPartners(tempUser);
		
		ApiConnection.setAddUser(activity, custNo, userName, new ApiConnection.OnGetTOPMemberListener() {
			
			@Override
			public void onRequestSuccess() {
				final String account = ApiEncrypt.encryptData(MyVariable.getCompanyPartners(tempUser));
				Parameter.setAccount(account);
				setCallAPI9_16(activity, custBean, account, listener);
			}
			
			@Override
			public void onRequestSuccessNewMember(String uid) {
				// A newly created member also gets a healthPost with the returned uid, then
				// continues exactly as an existing member does.
				ApiConnection.healthPost(uid, null);
				
				final String account = ApiEncrypt.encryptData(MyVariable.getCompanyPartners(tempUser));
				Parameter.setAccount(account);
				setCallAPI9_16(activity, custBean, account, listener);
			}

			@Override
			public void onRequestFail(String msg) {
				// When the server refuses the add, the login state decides the path: a device
				// already logged in continues to the contract check, and any other device sees a
				// failure alert that ends in AddUserFail.
				LoginDataDB loginDataDB = new LoginDataDB(activity);
				boolean isLogin = loginDataDB.isLogin();
				loginDataDB.close();
				
				//是否登入狀態
				if (isLogin) {
					final String account = MyVariable.getCompanyPartners(tempUser);
					Parameter.setAccount(ApiEncrypt.encryptData(account));
					setCallAPI9_16(activity, custBean, account, listener);
					
				}else {
					MyAlert.showIdeabusAddUser(activity, "失敗：" + msg, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.AddUserFail();
						}
					});
				}
			}

			@Override
			public void onNetworkOrServerFailed(String msg) {
				LoginDataDB loginDataDB = new LoginDataDB(activity);
				if (loginDataDB.isLogin()) {
					// On a network or server failure, a logged-in device reuses the encoded
					// account from its stored login record, and Parameter is not updated on this
					// path.
					LoginData loginData = loginDataDB.getData();
					String account = loginData.getAccount_Encode();
					
					setCallAPI9_16(activity, custBean, account, listener);
				}else {
					MyAlert.showIdeabusAddUser(activity, "網路錯誤：" + msg, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.AddUserFail();
						}
					});
				}
				// The database is closed after both branches, because the login record is read
				// inside the first branch.
				loginDataDB.close();
			}
		});
	}
	
	/**---call API9、16*/
	private static void setCallAPI9_16(Activity activity, CustBean custBean, String account, OnCustBeanFirstOpenListener listener){
		// The count of unexpired contracts for the account, together with TOP_Purchase_Status,
		// decides the next step; any other status reaches default and calls no listener method.
		SpozContractDB spozContractDB = new SpozContractDB(activity);
		//----取得合約資料判斷
		ArrayList<ExerciseServiceData> arrayListData = spozContractDB.getUnDeadlineItem(account);
		int size = arrayListData.size();
		//-----TOP購買過合約
		switch (BaseActivity.TOP_Purchase_Status) {
			case bought: //購買過----比較是否相同，相同直接進SPOZ，否在重取授權碼
				//----假如Spoz有期限合約
				if (size > 0) {
					boolean isSame = false;
					// The bean's end date uses slashes and the stored deadlines use dashes, so a
					// YYYY/MM/DD value is rewritten as YYYY-MM-DD before it is compared.
					String date = custBean.getEdate().replace("/", "-");
					// One matching deadline is enough to treat the contract as already fetched, so
					// the loop stops at the first match.
					for (ExerciseServiceData item : arrayListData) {
						String deadline_date = item.getDeadline_date_YYYYMMDD();
						if (deadline_date.contentEquals(date)) {
							isSame = true;
							break;
						}
					}
					
					//---下一頁取得合約
					if (isSame) { //有取過合約了
						listener.goNextPage();
					}else { //沒取得合約
						// A purchase that has no matching local deadline is sent to
						// setTOPContractCheck to be evaluated again.
						setTOPContractCheck(activity, custBean.getUserId(), listener);
					}
					
				}else { //TOP有，Spoz沒有合約
					//----呼叫狀態
					setTOPContractCheck(activity, custBean.getUserId(), listener);
				}
				break;
			// For an expired or unpurchased status, local contracts trigger a re-check, and with
			// none the user goes straight on.
			case expired: case not_purchased:
				//SPOZ有抓到期日
				if (size >0) {
					//----重新取授權碼 + 計費
					setTOPContractCheck(activity, custBean.getUserId(), listener);
				}else { //------SPOZ沒有合約 且 TOP-> 過期 or 沒購買
					listener.goNextPage();
				}
				break;
		
			default:
				break;
		}
	}
	
	/**---TOP合約狀態檢查*/
	private static void setTOPContractCheck(Activity activity, String tempUser, final OnCustBeanFirstOpenListener listener){
		// Parameter gets the encrypted mapped id, while the contract lookup below uses the
		// unencrypted mapped id.
		String userName = MyVariable.getCompanyPartners(tempUser);
		Parameter.setAccount(ApiEncrypt.encryptData(userName));
		//-----呼叫spoz database的資料表，是否過期
		SpozContractDB spozContractDB = new SpozContractDB(activity);
		int size = spozContractDB.getUnDeadlineItem(userName).size();
		
		//-----TOP購買過合約
		switch (BaseActivity.TOP_Purchase_Status) {
			// Resulting table: bought with local contracts goes to goNextPage, bought without goes
			// to getNewTOPBilling, expired or not purchased with local contracts goes to
			// getNewTOPBilling, and without goes to goNextPage.
			case bought: //購買過
				
				//----假如Spoz有期限合約---直接進入Spoz
				if (size >0) {
					listener.goNextPage();
				}else { //------Spoz沒有合約，需要新訂購
					listener.getNewTOPBilling();
				}
				break;
			case expired: case not_purchased: //-----TOP-> 過期 or 沒購買
				
				//SPOZ有抓到期日
				if (size >0) { //-----SPOZ有合約 且 TOP-> 過期 or 沒購買
					listener.getNewTOPBilling();
				}else { //------SPOZ沒有合約，直接進入Spoz
					listener.goNextPage();
				}
				break;
		
			// Any other purchase status leaves the listener uncalled, so the first-open flow ends
			// silently.
			default:
				break;
		}
	}
}
