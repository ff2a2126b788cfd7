/*
 * Lets up to four players pair BLE motion sensors to hand, waist and foot slots for the first
 * video in the intent, then starts training with the resulting player count. onCreate reads the
 * extras, stored bind records and the video's feature parts, which set handChk, waistChk and
 * footChk. After the permission check it starts a BaseProtocol scan whose callbacks
 * (UpdateScanResult, UpdateConnectDetect, UpdateDisconnectDetect, UpdateScanFinish) connect
 * sensors and keep the shared counters findDevice and linkDevice and the lists scanBleData,
 * scanBleLink and bindRecordDataArrayList in step. A sensor is bound to a slot automatically, by a
 * MyAlertBind dialog choice, or by four motion reports in a row from one unbound sensor. Those
 * callbacks only act while MyVariable.SpozStatus is 1; binding then shows warningDialog, whose
 * agree button calls goTraining.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.MyAlertBind;
import com.belnezo.spoz.data.BodyBindRecordData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.BodyBindRecordDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothMoreBodyActivity extends BaseActivity {

	/**
	 * Compared with a difference of Calendar milliseconds in setCheckSwingDevices, so the swing
	 * window is 1,000,000 ms, about 16.7 minutes, counted from the first report of a MAC.
	 */
	private static final int MIN_SWING_DEVICES_TIME = 1000000;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * decide whether to continue into initBluetooth.
	 */
	private static final int REQUEST_PERMISSION_CODE = 3;

	private String TAG = "BluetoothMoreBodyActivity";
	@BindView(R.id.startGame_tv)
	TextView startGame_tv;
	@BindView(R.id.scan_state_tv)
	TextView scan_state_tv;
	@BindView(R.id.back_iv)
	ImageView back_iv;
	
	@BindView(R.id.thumb_iv)
	ImageView thumb_iv;
	@BindView(R.id.complete_tv)
	TextView complete_tv;

	@BindView(R.id.reconnect_tv)
	TextView reconnect_tv;
	@BindView(R.id.noble_tv)
	TextView noble_tv;

	@BindView(R.id.btnAddPlayer2)
	Button btnAddPlayer2;
	@BindView(R.id.btnAddPlayer3)
	Button btnAddPlayer3;
	@BindView(R.id.btnAddPlayer4)
	Button btnAddPlayer4;

	@BindView(R.id.llAddPlayer2)
	LinearLayout llAddPlayer2;
	@BindView(R.id.llAddPlayer3)
	LinearLayout llAddPlayer3;
	@BindView(R.id.llAddPlayer4)
	LinearLayout llAddPlayer4;

	@BindView(R.id.ble_play_ll_2)
	LinearLayout ble_play_ll_2;
	@BindView(R.id.ble_play_ll_3)
	LinearLayout ble_play_ll_3;
	@BindView(R.id.ble_play_ll_4)
	LinearLayout ble_play_ll_4;

	@BindView(R.id.view1)
	View view01;
	@BindView(R.id.view2)
	View view02;
	@BindView(R.id.view3)
	View view03;
	@BindView(R.id.view4)
	View view04;

	/**
	 * Filled from the "data" extra; only element 0's video code is used to look up the feature
	 * parts, and the whole list is forwarded to the next activity.
	 */
	private ArrayList<VideoData> videoDataList = new ArrayList<>();
	/**
	 * Per-player item layouts looked up in initParam; each contains the same child ids, so every
	 * player's buttons are found through its own layout rather than the activity.
	 */
	private View view1, view2, view3, view4;

	private TextView txtBindFoot1, txtBindFoot2, txtBindFoot3, txtBindFoot4;
	private TextView txtBindHand1, txtBindHand2, txtBindHand3, txtBindHand4;
	private TextView txtBindWaist1, txtBindWaist2, txtBindWaist3, txtBindWaist4;
	private Button ble_bind_hand1, ble_bind_hand2, ble_bind_hand3, ble_bind_hand4;
	private Button ble_bind_waist1, ble_bind_waist2, ble_bind_waist3, ble_bind_waist4;
	private Button ble_bind_foot1, ble_bind_foot2, ble_bind_foot3, ble_bind_foot4;

	/**
	 * Records the body button whose tap opened the current pairing dialog.
	 */
	private Button nowInBindButton;

	/**
	 * Scan-only protocol object created lazily by starScan with the MAC set to "null"; it reports
	 * scan, connect and disconnect events back to this activity.
	 */
	private BaseProtocol Scanble = null;

	/**
	 * Shown whenever pairing looks complete or the user asks to start; agree calls goTraining,
	 * cancel dismisses it and resumes scanning.
	 */
	private AlertDialog warningDialog;

	/**
	 * handChk, waistChk and footChk are set by getAvailableFeaturePart from the video's features
	 * and decide which slot buttons are visible, which stored records count as supported and how
	 * auto-binding picks a slot.
	 */
	private boolean handChk = false;
	private boolean waistChk = false;
	private boolean footChk = false;
	/**
	 * True while the reconnect button is locked; cleared by the startDelayTimer task about one
	 * second after a scan restart.
	 */
	private boolean DelayFlag = false;
	/**
	 * True while a pairing dialog is open; enables swing detection in UpdateActionIsNotStill and
	 * makes back close the dialog instead of leaving.
	 */
	private boolean InBindDialog = false;
	/**
	 * Set by the no-sensor button; goTraining then disconnects connected sensors and uses
	 * one-player mode.
	 */
	private boolean IsNoBLE = false;

	private TextView select1P, select2P, select3P, select4P;

	/**
	 * Equals currentPlayer times the number of used parts, e.g. player 3 with hand and foot gives
	 * 3 * 2 = 6.
	 */
	private int CanBindBodyCount = 0;
	private int currentCanBindBodyCount = 0;
	/**
	 * from selects the screen leaveBluetooth returns to; the three values are forwarded to the
	 * next activity.
	 */
	private String from, videoType, titleName;
	/**
	 * Player block most recently activated; runPlayerHighLight redraws this block, and value 0
	 * selects the full reset case.
	 */
	private int currentPlayer = 0;

	/**
	 * Indexed by player order 1 to 4; entries are zeroed on disconnect and by clearPlayerOrderbuf,
	 * and checkPairSuccess stops early while any of the first N entries is 0.
	 */
	private int[] PlayerOrderbuf = { 1, 0, 0, 0, 0 };

	/**
	 * Count of repeated motion reports from nowMAC and the time its window started; 0 makes the
	 * first report open a new window.
	 */
	private int SwingDevicesMAC_Count = 0;
	private long SwingDevicesMAC_time = 0;

	/**
	 * MAC currently being counted by swing detection; the empty string means no candidate yet.
	 */
	private String nowMAC = "";

	/**
	 * In-memory records of sensor-to-slot binds; loaded from the database outside detect mode and
	 * appended to as binds happen, each holding player, body, sort and MAC.
	 */
	private ArrayList<BodyBindRecordData> bindRecordDataArrayList = new ArrayList<BodyBindRecordData>();

	private BodyBindRecordDB bodyBindRecordDB;
	/**
	 * Record being filled for the pending bind; in detect mode it is prepared by
	 * getAvailableFeaturePart before any sensor connects.
	 */
	private BodyBindRecordData nowBodyBindRecordData;

	// 上方偵測到的狀態文字，先放在中間等到偵測後再放到上方
	private String showMsg = "總計：找到%d1感測器；%d2感測器已配對";

	/**
	 * findDevice counts distinct scanned or already connected sensors and linkDevice counts bound
	 * ones; their difference selects the pairing dialog variant and equality triggers the start
	 * dialog.
	 */
	private int findDevice = 0;
	private int linkDevice = 0;

	/**
	 * Set while initBluetooth reopens player blocks from stored records and cleared once player 2
	 * or 3 reaches the add-next-player state.
	 */
	private boolean readDBBindRecode = false;
	private boolean isDetect = false;
	/**
	 * Detect-mode extras that are only passed through to the next activity.
	 */
	private ArrayList<String> detectVideosName = new ArrayList<>();
	private int nowDetectLocal = 0;

	/**
	 * Set once any slot of that player is bound (setItemBind with isChecked); they gate showing
	 * the next player's add button.
	 */
	private boolean IsPlay1HaveBind = false;
	private boolean IsPlay2HaveBind = false;
	private boolean IsPlay3HaveBind = false;
	private boolean IsPlay4HaveBind = false;

	/**
	 * scanBleLink holds MACs of connected sensors and scanBleData MACs seen by the scan without
	 * repeats; both are created in initBLEStatus and stay null if BLE is unsupported.
	 */
	private ArrayList<String> scanBleLink;
	private ArrayList<String> scanBleData;

	/**
	 * Incremented on each scan finish and reset by any scan result, connect, disconnect or pair
	 * event; starScan shows a not-found message once it reaches 5.
	 */
	private int reScanCount = 0;

	// 新增玩家按鈕
	private View.OnClickListener onNewPlayerClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (MyVariable.deBugMode) Log.d(TAG, "onNewPlayerClick()");

			// When every connected sensor already has a record (e.g. 2 records and 2 connected)
			// there is nothing left to bind, and with only one connected sensor a second player
			// cannot be added, so both cases only show a toast.
			if (bindRecordDataArrayList.size() == scanBleLink.size()) {
				Toast.makeText(BluetoothMoreBodyActivity.this, getString(R.string.textMoreBleNoDeviceCanBind), Toast.LENGTH_SHORT).show();
				return;
			}
			if (scanBleLink.size() == 1) {
				Toast.makeText(BluetoothMoreBodyActivity.this, getString(R.string.textMoreBleNoDeviceToNewPlayer), Toast.LENGTH_SHORT).show();
				return;
			}
			// Each add button opens the block of the next player, 2 to 4, after refreshing the
			// bindable count for the current player.
			switch (view.getId()) {
			case R.id.btnAddPlayer2:
				getCanBindBodyCount();
				setMoreBodyBindActivation(2);
				break;
			case R.id.btnAddPlayer3:
				getCanBindBodyCount();
				setMoreBodyBindActivation(3);
				break;
			case R.id.btnAddPlayer4:
				getCanBindBodyCount();
				setMoreBodyBindActivation(4);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used only to register dialog listeners; the dialogs themselves are shown and closed through
	 * static MyAlertBind calls.
	 */
	MyAlertBind myAlertBind = new MyAlertBind();

	/**
	 * Status messages for scan_state_tv; EMPTY falls into the default case and clears the text.
	 */
	private enum ScanStateTv {
		IN_SCAN, NOT_FOND, NOT_FONT_BIND, NOT_FONT_ALL, PUSH_BIND, IN_SCAN_BIND, EMPTY, TRY_LINK, LINK_SUCCESS, LINK_FAIL,
	}

	private enum BodyItem {
		HAND, WAIST, FOOT,
	}

	// 這裡應該有三個功能
	// 1.新增玩家
	// 2.剔除所有玩家，重新配對
	// 3.完成配對開始運動
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initParam must run before getPermissions because initBluetooth, which runs when
		// permissions are already granted, needs the views, dialogs, records and part flags set up
		// there.
		super.onCreate(savedInstanceState);
		if (MyVariable.deBugMode) Log.d(TAG, "20241009 onCreate()");
		// Stores this activity in a global so code elsewhere can reach the current screen.
		MyVariable.NowActivity = this;
		setContentView(R.layout.activity_more_body_bluetooth);
		ButterKnife.bind(this);
		setPageName(pageName.BluetoothMoreBodyActivity);
		initParam();
		getPermissions(getApplicationContext(), NEED_PERMISSIONS()); // 拿完權限後再進initBluetooth();
	}

	@Override
	protected void initParam() {
		if (MyVariable.deBugMode) Log.d(TAG, "initParam()");
		Intent intent = getIntent();
		// Status 1 lets the scan and connection callbacks act; it becomes 3 while a pairing dialog
		// is open and 0 when leaving the page.
		MyVariable.SpozStatus = 1;
		showMsg = getString(R.string.textMoreBleState);
		// Unchecked cast of the serialized extra; getAvailableFeaturePart reads element 0, so the
		// list must hold at least one video.
		videoDataList = (ArrayList<VideoData>) cast(intent.getSerializableExtra("data"));
		from = intent.getStringExtra("from");
		videoType = intent.getStringExtra("videoType");
		titleName = intent.getStringExtra("titleName");
		isDetect = intent.getBooleanExtra("is_detect", false);

		bodyBindRecordDB = new BodyBindRecordDB(this);

		// Inherited flag set unconditionally, so multi-body pages always run in detect mode at
		// that level.
		IsDetectMode = true; // 多身體偵測先直接開啟

		// In detect mode the no-sensor button is hidden and stored records are not loaded, so
		// detection always starts with an empty bind list.
		if(isDetect) {
			noble_tv.setVisibility(View.INVISIBLE);
			startGame_tv.setText(R.string.detect_start);
			detectVideosName = intent.getStringArrayListExtra("detect_name_list");
			nowDetectLocal = intent.getIntExtra("nowDetectLocal", 0);
		}else{
			bindRecordDataArrayList = bodyBindRecordDB.getAllData(); // 一開始就先讀取，這樣有幾個就可以配對多少個
		}

		// Feature parts must be known before the player blocks are built, because setCanBindPart
		// hides unused slots from handChk, waistChk and footChk.
		getAvailableFeaturePart();
		initMultiConnectDialog();
		initWarningDialog();

		// These layouts must be found before any setMoreBodyBindActivation call, which reads view1
		// to view4 directly.
		view1 = findViewById(R.id.item_ble_layout1);
		view2 = findViewById(R.id.item_ble_layout2);
		view3 = findViewById(R.id.item_ble_layout3);
		view4 = findViewById(R.id.item_ble_layout4);

		Toast.makeText(this, "initParam()", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 開始掃描，並依已配對紀錄與偵測模式，顯示各玩家的配對區塊並自動配對
	 */
	private void initBluetooth() {
		// Scanning starts first, then the player blocks are rebuilt from stored records or opened
		// fresh for player 1, and finally the header count and status text are set.
		if (MyVariable.deBugMode) Log.d(TAG,"initBluetooth()");
		// Returns early without creating the scan lists when the device lacks BLE, leaving
		// scanBleLink and scanBleData null.
		initBLEStatus();

		// TV builds (TOP or OTT) are driven by a D-pad and keep views focusable; other builds turn
		// focus off on the top buttons.
		if (Global.IsTOP || Global.IsOTT) {
			back_iv.setFocusable(true);
			back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
		} else {
			back_iv.setFocusable(false);
			noble_tv.setFocusable(false);
			reconnect_tv.setFocusable(false);
			startGame_tv.setFocusable(false);
			complete_tv.setFocusable(false);
		}

		if (bindRecordDataArrayList.size() > 0) {

			// In detect mode with sensors already known to Global, they are paired straight away
			// instead of waiting for scan results.
			if (isDetect && Global.baseProtocolList.size() > 0) {
				ProcessAutoPair(true);
			} else {
				Global.getNowPlayerCount();
				// The player of the last stored record sets how many blocks to open; e.g. records
				// for players 1, 1, 2 give 2, so blocks 1 and 2 are activated in order and block 2
				// ends as currentPlayer.
				int CanbindCount = bindRecordDataArrayList.get(bindRecordDataArrayList.size()-1).getPlayer();
				for (int i=1;i<=CanbindCount;i++) {
					readDBBindRecode = true;
					setMoreBodyBindActivation(i);
				}
				if(isDetect) {
					setMoreBodyBindActivation(1);
				}else{
					// 把目前已連線且有配對紀錄的設備設為已配對
					setMoreBodyBindActivation(CanbindCount);
					// Runs after the blocks exist so setItemBind can update buttons of every
					// stored player.
					ProcessAutoPair(false);
				}
			}

		} else {
			if (isDetect && Global.baseProtocolList.size() > 0) {
				ProcessAutoPair(true);
				setMoreBodyBindActivation(1);
			} else {
				setMoreBodyBindActivation(1);
			}
		}

		runPlayerHighLight();

		// When every found sensor is already bound (and at least one exists), the start dialog
		// appears at once; otherwise the status reflects whether stored binds will be restored.
		if (findDevice == linkDevice && findDevice != 0) {
			setScanStateTv(ScanStateTv.EMPTY);
			warningDialog.show();
		} else {
			if (bindRecordDataArrayList.size() > 0) {
				setScanStateTv(ScanStateTv.IN_SCAN_BIND);
			} else {
				setScanStateTv(ScanStateTv.IN_SCAN);
			}
		}

	}

	/**
	 * Without stored records, every sensor known to Global is visited: disconnected ones not
	 * already connecting get a connect call and status 3, connected ones count as found, and in
	 * detect mode also as linked and bound to player 1. With records, each record's sensor is
	 * looked up by MAC; connected ones whose slot the video uses are counted as linked and shown
	 * bound, while connected ones for an unused part are disconnected and shown unbound.
	 */
	private void ProcessAutoPair(boolean nowIsDetect) {

		if (MyVariable.deBugMode) Log.d(TAG,"ProcessAutoPair()");

		if (bindRecordDataArrayList.size() <= 0 ) {
			for (int i = 0; i < Global.baseProtocolList.size(); i++) {
				BaseProtocol aBle = Global.baseProtocolList.get(i);
				if (aBle != null) {
					if (!aBle.isConnected()) {
						// 3: 連線中
						if (aBle.getBleStatus() != 3) {
							// Marking status 3 right after connect stops a later pass from issuing
							// a second connect for the same sensor.
							aBle.connect(aBle.getMacAddress(), 1);
							aBle.setBleStatus(3);
						}
					} else {
						findDevice += 1;
						if (nowIsDetect) {
							linkDevice += 1;
							setMoreBodyBindActivation(1);  // 多身體 偵測，永遠都是一人
							scanBleLink.add(aBle.getMacAddress());
							setDetectAutoBind();
						}
					}
				}

			}
		} else {

			for (int i = 0; i < bindRecordDataArrayList.size(); i++) {
				BodyBindRecordData data = bindRecordDataArrayList.get(i);
				BaseProtocol aBle = Global.getBaseProtocolByMac(data.getMac());
				if (aBle != null) {
					if (!aBle.isConnected()) {
						if (aBle.getBleStatus() != 3) {
							aBle.connect(aBle.getMacAddress(), 1);
							aBle.setBleStatus(3);
							if (MyVariable.deBugMode){
								Log.d(TAG,"1112 reconnct mac=" +aBle.getMacAddress());
							}
						}
					} else { // 進入多身體時已有配對資料，要進行比對
						findDevice += 1;
						if (nowIsDetect){
							linkDevice += 1;
							setMoreBodyBindActivation(1);
							setDetectAutoBind();
						} else if (getIsBodySupport(data.getSort())) { // 此部位是否為影片支援的部位
							linkDevice += 1;
							scanBleLink.add(data.getMac());
							setItemBind(data.getSort(), true, true);
						} else {// 排除不同身體位置的紀錄
							aBle.disconnect();
							setItemBind(data.getSort(), false, true);
						}

					}
				}
			}
		}
	}

	/**
	 * Collects only the permissions not yet granted; with none missing it continues straight into
	 * initBluetooth, otherwise onRequestPermissionsResult continues after the system prompt.
	 */
	public void getPermissions(final Context context, final String... permissions) {
		if (MyVariable.deBugMode) Log.d(TAG,"getPermissions()");

		List<String> needPermissions = new ArrayList<>();
		for (String permission : permissions) {
			// 檢查權限
			if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				needPermissions.add(permission);
			}
		}
		if (!needPermissions.isEmpty()) {
			ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]),
					REQUEST_PERMISSION_CODE);
		} else {
			// 如果有權限，就繼續執行initBluetooth
			initBluetooth();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (MyVariable.deBugMode) Log.d(TAG,"onRequestPermissionsResult()");

		// For this request code initBluetooth runs whatever the user chose; any other code shows
		// the reminder dialog, where OK asks again and No returns to the main screen.
		if (requestCode == REQUEST_PERMISSION_CODE) {
			initBluetooth();
		} else {
			// The %$N placeholder in the reminder text is replaced with the app name.
			String bleNoti = getString(R.string.text_bluetooth_reminder).replace("%$N",getString(R.string.spoz_app_name));
			MyAlert.showCommonTwoOptionsAlert(this, getString(R.string.positioning_needs),bleNoti
										,getString(R.string.Daily_Next_OK),getString(R.string.Daily_Next_No
										), 3, new MyAlert.OnDialogClickListener() {
								@Override
								public void onDialogClick(View view, boolean IsClickOK) {
									if(IsClickOK) {
										getPermissions(BluetoothMoreBodyActivity.this, NEED_PERMISSIONS());
									}else{
										goMain();
									}
								}
			});
		}
	}

	public void setScanStateTv(ScanStateTv state) {

		if (MyVariable.deBugMode) Log.d(TAG,"setScanStateTv()");

		switch (state) {
		case TRY_LINK:
			scan_state_tv.setText(getString(R.string.textSancerLinking)); // 連接中
			break;
		case LINK_SUCCESS:
			scan_state_tv.setText(getString(R.string.textSanserLinkSuccess)); // 已成功連接
			break;
		case LINK_FAIL:
			scan_state_tv.setText(getString(R.string.textSanserDisConnect)); // 已中斷連接
			break;
		case IN_SCAN:
			scan_state_tv.setText(getString(R.string.textSanserScan)); // 正在掃描中..
			break;
		case IN_SCAN_BIND:
			scan_state_tv.setText(getString(R.string.textScanBeforBindSanser)); // 正在掃描中，已有配對的設備，並自動配對
			break;
		case NOT_FOND:
			scan_state_tv.setText(getString(R.string.textNotFindSanser)); // 目前尚無找到任何感測器
			break;
		case NOT_FONT_BIND:
			scan_state_tv.setText(getString(R.string.textNotFindAndChangeSanser)); // 找不到感測器，請更換。
			break;
		case NOT_FONT_ALL:
			scan_state_tv.setText(getString(R.string.textNotFindAndStartGame)); // 目前尚無找到任何感測器，或已進入單人配對頁面，單人模式。
			break;
		case PUSH_BIND:
			scan_state_tv.setText(getString(R.string.textClickBindBody)); // 請點選任一部位配對
			break;
		default:
			scan_state_tv.setText("");
			break;
		}
	}

	/**
	 * 設定 player 的配對區塊
	 * player 為 0 時，清除所有玩家的配對狀態
	 */
	private void setMoreBodyBindActivation(int player){

		// Each player case sets currentPlayer, looks up that player's slot buttons and labels in
		// its layout, points their clicks at setOnBindBodyItemClick with the player and part,
		// hides later players and ends with setCanBindPart. runPlayerHighLight calls this
		// repeatedly, so listeners are set again on every redraw, replacing the previous ones.
		if (MyVariable.deBugMode) Log.d(TAG,"setMoreBodyBindActivation()");

		switch (player) {
		case 0:
			currentPlayer = 1;
			// Player 1 is reset first; the catch stops the reset at the first player whose views
			// were never looked up, so players after that point keep their state.
			try {
				getCanBindBodyCount();
				view01.setVisibility(View.VISIBLE);
				view02.setVisibility(View.VISIBLE);
				view03.setVisibility(View.VISIBLE);
				view04.setVisibility(View.VISIBLE);
				updateBindLinkState(1, false);
				setUnBindPart(ble_bind_hand1, ble_bind_waist1, ble_bind_foot1, txtBindHand1, txtBindWaist1, txtBindFoot1);
				ble_play_ll_2.setVisibility(View.GONE);
				updateBindLinkState(2, false);
				setUnBindPart(ble_bind_hand2, ble_bind_waist2, ble_bind_foot2, txtBindHand2, txtBindWaist2, txtBindFoot2);
				ble_play_ll_3.setVisibility(View.GONE);
				updateBindLinkState(3, false);
				setUnBindPart(ble_bind_hand3, ble_bind_waist3, ble_bind_foot3, txtBindHand3, txtBindWaist3, txtBindFoot3);
				ble_play_ll_4.setVisibility(View.GONE);
				updateBindLinkState(4, false);
				setUnBindPart(ble_bind_hand4, ble_bind_waist4, ble_bind_foot4, txtBindHand4, txtBindWaist4, txtBindFoot4);
			} catch (NullPointerException e) {
				// 尚未顯示的玩家區塊沒有元件
				Log.e(TAG, e.getMessage());
			}
			break;
		case 1:
			currentPlayer = 1;
			getCanBindBodyCount();
			// Player 1 keeps the layout's own ids; players 2 to 4 derive theirs from these
			// buttons, so case 1 must run before any later case.
			select1P = view1.findViewById(R.id.select_1p_block_1p_tv);
			ble_bind_hand1 = view1.findViewById(R.id.ble_bind_hand);
			ble_bind_waist1 = view1.findViewById(R.id.ble_bind_waist);
			ble_bind_foot1 = view1.findViewById(R.id.ble_bind_foot);

			txtBindHand1 = view1.findViewById(R.id.txt_bind_hand);
			txtBindWaist1 = view1.findViewById(R.id.txt_bind_waist);
			txtBindFoot1 = view1.findViewById(R.id.txt_bind_foot);
			ble_bind_hand1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(1, BodyItem.HAND, ble_bind_hand1);
				}
			});
			ble_bind_waist1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(1, BodyItem.WAIST, ble_bind_waist1);
				}
			});
			ble_bind_foot1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(1, BodyItem.FOOT, ble_bind_foot1);
				}
			});

			// On touch builds the slot buttons and add button lose focus so taps do not leave
			// focus highlights.
			if (!Global.IsOTT && !Global.IsTOP) {
				ble_bind_hand1.setFocusable(false);
				ble_bind_waist1.setFocusable(false);
				ble_bind_foot1.setFocusable(false);
				btnAddPlayer2.setFocusable(false);
			}

			// 配對後，能繼續往下配時才會觸發
			if (findDevice > 1 && IsPlay1HaveBind && (!isDetect)) {
				// Reached when more than one sensor is found, player 1 has a bound slot and not in
				// detect mode: the add-player-2 row replaces view01.
				view01.setVisibility(View.GONE);

				if(!IsPlay1HaveBind){
					llAddPlayer2.setVisibility(View.GONE);
					ble_play_ll_2.setVisibility(View.GONE);
					btnAddPlayer2.setVisibility(View.GONE);
				}else{
					llAddPlayer2.setVisibility(View.VISIBLE); // 裝置數量若足夠，且有正確配對，才顯示選項
					ble_play_ll_2.setVisibility(View.VISIBLE); // 裝置數量若足夠，且有正確配對，才顯示選項
					btnAddPlayer2.setVisibility(View.VISIBLE);
				}

				// Each visible part of player 1 moves right to the add button, and the add button
				// moves left to the first visible part in hand, waist, foot order, e.g. waist and
				// foot only gives waist1.
				if (Global.IsTOP || Global.IsOTT) {
					int btnIndex=0;
					if (handChk) {
						ble_bind_hand1.setNextFocusRightId(btnAddPlayer2.getId());
						btnAddPlayer2.setNextFocusLeftId(ble_bind_hand1.getId());
						btnIndex=1;
					}

					if (waistChk) {
						if (btnIndex==0) {
							btnAddPlayer2.setNextFocusLeftId(ble_bind_waist1.getId());
						}

						ble_bind_waist1.setNextFocusRightId(btnAddPlayer2.getId());
						btnIndex=1;
					}

					if (footChk) {

						if (btnIndex==0) {
							btnAddPlayer2.setNextFocusLeftId(ble_bind_foot1.getId());
						}
						ble_bind_foot1.setNextFocusRightId(btnAddPlayer2.getId());
					}
					btnAddPlayer2.setNextFocusRightId(noble_tv.getId());
				}

			} else {
				// 第一次進入自由配對
				view01.setVisibility(View.VISIBLE);
				// First entry or nothing bound yet: the add-player-2 controls stay hidden and
				// view01 is shown in their place.
				ble_play_ll_2.setVisibility(View.GONE);
				btnAddPlayer2.setVisibility(View.GONE);

				// 設定第一次進入，右鍵移動
				if (Global.IsTOP || Global.IsOTT) {

					// Until player 2 exists, right leaves player 1 for the no-sensor button and
					// left returns to the back arrow.
					ble_bind_hand1.setNextFocusRightId(noble_tv.getId());
					ble_bind_hand1.setNextFocusLeftId(back_iv.getId());

					ble_bind_waist1.setNextFocusRightId(noble_tv.getId());
					ble_bind_waist1.setNextFocusLeftId(back_iv.getId());

					ble_bind_foot1.setNextFocusRightId(noble_tv.getId());
					ble_bind_foot1.setNextFocusLeftId(back_iv.getId());
				}
			}

			// Later players' layouts are hidden so only blocks up to player 1 show.
			view2.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
			ble_play_ll_3.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			ble_play_ll_4.setVisibility(View.GONE);
			btnAddPlayer2.setOnClickListener(onNewPlayerClick);
			setCanBindPart(ble_bind_hand1, ble_bind_waist1, ble_bind_foot1, txtBindHand1, txtBindWaist1, txtBindFoot1);

			break;
		case 2:
			// 第2步 要配對時，才設自由配對
			// 需要判斷回來的是否為已配對
			currentPlayer = 2;
			getCanBindBodyCount();
			ble_play_ll_2.setVisibility(View.VISIBLE);
			llAddPlayer2.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			select2P = view2.findViewById(R.id.select_1p_block_1p_tv);
			select2P.setBackgroundResource(R.mipmap.ble_icon_a_2p_1);
			select2P.setText(R.string.msg_2p);
			// 每位玩家的按鈕以偏移量給予不同 id，供焦點移動使用
			if (ble_bind_hand2 == null) {
				// All players inflate the same layout, so ids are shifted by 10 per player for
				// distinct focus targets; e.g. if hand1's id is X, hand2 gets X+10, hand3 X+20,
				// hand4 X+30. The null check matters because after setId the button can no longer
				// be found by its original id.
				ble_bind_hand2 = view2.findViewById(R.id.ble_bind_hand);
				ble_bind_hand2.setId(ble_bind_hand1.getId() + 10);
			}
			if (ble_bind_waist2 == null) {
				ble_bind_waist2 = view2.findViewById(R.id.ble_bind_waist);
				ble_bind_waist2.setId(ble_bind_waist1.getId() + 10);
			}
			if (ble_bind_foot2 == null) {
				ble_bind_foot2 = view2.findViewById(R.id.ble_bind_foot);
				ble_bind_foot2.setId(ble_bind_foot1.getId() + 10);
			}

			txtBindHand2 = view2.findViewById(R.id.txt_bind_hand);
			txtBindWaist2 = view2.findViewById(R.id.txt_bind_waist);
			txtBindFoot2 = view2.findViewById(R.id.txt_bind_foot);
			ble_bind_hand2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(2, BodyItem.HAND, ble_bind_hand2);
				}
			});
			ble_bind_waist2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(2, BodyItem.WAIST, ble_bind_waist2);
				}
			});
			ble_bind_foot2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					setOnBindBodyItemClick(2, BodyItem.FOOT, ble_bind_foot2);
				}
			});

			if (!Global.IsOTT && !Global.IsTOP) {
				ble_bind_hand2.setFocusable(false);
				ble_bind_waist2.setFocusable(false);
				ble_bind_foot2.setFocusable(false);
				btnAddPlayer3.setFocusable(false);
			}
			// 配對後，能繼續往下配時才會觸發
			if (findDevice != linkDevice && IsPlay2HaveBind) {
				// Unbound sensors remain (findDevice differs from linkDevice) and player 2 has a
				// bind, so the add-player-3 row is offered.
				readDBBindRecode = false;
				ble_play_ll_2.setVisibility(View.VISIBLE);
				view03.setVisibility(View.GONE);
				llAddPlayer3.setVisibility(View.VISIBLE);
				ble_play_ll_3.setVisibility(View.VISIBLE);
				btnAddPlayer3.setVisibility(View.VISIBLE);

				if (Global.IsTOP || Global.IsOTT) {
					int btnIndex = 0;
					if (handChk) {
						ble_bind_hand2.setNextFocusRightId(btnAddPlayer3.getId());
						ble_bind_hand2.setNextFocusLeftId(ble_bind_hand1.getId());

						ble_bind_hand1.setNextFocusRightId(ble_bind_hand2.getId());

						ble_bind_hand2.setNextFocusUpId(R.id.back_iv);

						btnAddPlayer3.setNextFocusLeftId(ble_bind_hand2.getId());

						// 這裡要做個判斷，右側最下方的移動
						if (!waistChk) {
							// Down from hand2 goes to the next visible part below it, or to the
							// start button when hand is the only part.
							if (!footChk) {
								ble_bind_hand2.setNextFocusDownId(R.id.startGame_tv);
							} else {
								ble_bind_hand2.setNextFocusDownId(ble_bind_foot2.getId());
							}
						} else {
							ble_bind_hand2.setNextFocusDownId(ble_bind_waist2.getId());
						}
						btnIndex = 1;
					}

					if (waistChk) {
						if (btnIndex == 0)
							btnAddPlayer3.setNextFocusLeftId(ble_bind_waist2.getId());

						ble_bind_waist2.setNextFocusRightId(btnAddPlayer3.getId());
						ble_bind_waist2.setNextFocusLeftId(ble_bind_waist1.getId());
						ble_bind_waist1.setNextFocusRightId(ble_bind_waist2.getId());
						// Up and down targets of waist2 depend on which neighbours exist, falling
						// back to the back arrow above and the start button below.
						if (handChk && footChk) {
							ble_bind_waist2.setNextFocusUpId(ble_bind_hand2.getId());

							ble_bind_waist2.setNextFocusDownId(ble_bind_foot2.getId());
						} else if (!handChk && footChk) { // 只有腳
							ble_bind_waist2.setNextFocusUpId(R.id.back_iv);
							ble_bind_waist2.setNextFocusDownId(ble_bind_foot2.getId());
						} else if (handChk && !footChk) { // 只有手
							ble_bind_waist2.setNextFocusUpId(ble_bind_hand2.getId());
							ble_bind_waist2.setNextFocusDownId(R.id.startGame_tv);
						} else { // 只有腰
							ble_bind_waist2.setNextFocusUpId(R.id.back_iv);
							ble_bind_waist2.setNextFocusDownId(R.id.startGame_tv);
						}
						btnIndex = 1;
					}

					if (footChk) {
						if (btnIndex == 0)
							btnAddPlayer3.setNextFocusLeftId(ble_bind_foot2.getId());

						ble_bind_foot2.setNextFocusRightId(btnAddPlayer3.getId());
						ble_bind_foot2.setNextFocusLeftId(ble_bind_foot1.getId());
						ble_bind_foot1.setNextFocusRightId(ble_bind_foot2.getId());
						ble_bind_foot2.setNextFocusDownId(R.id.startGame_tv);
						if (waistChk) {
							ble_bind_foot2.setNextFocusUpId(ble_bind_waist2.getId());
						} else if (handChk) {
							ble_bind_foot2.setNextFocusUpId(ble_bind_hand2.getId());
						} else {
							ble_bind_foot2.setNextFocusUpId(R.id.back_iv);
						}
					}
					btnAddPlayer3.setNextFocusRightId(noble_tv.getId());
				}
			} else {
				// Player 3 cannot be added yet, so view03 stays and right from player 2 goes to
				// the no-sensor button.
				view03.setVisibility(View.VISIBLE);
				ble_play_ll_3.setVisibility(View.GONE);
				btnAddPlayer3.setVisibility(View.GONE);
				// 設定第一次進入，右鍵移動
				if (Global.IsTOP || Global.IsOTT) {

					ble_bind_hand2.setNextFocusRightId(noble_tv.getId());
					ble_bind_hand2.setNextFocusLeftId(ble_bind_hand1.getId());

					ble_bind_waist2.setNextFocusRightId(noble_tv.getId());
					ble_bind_waist2.setNextFocusLeftId(ble_bind_waist1.getId());

					ble_bind_foot2.setNextFocusRightId(noble_tv.getId());
					ble_bind_foot2.setNextFocusLeftId(ble_bind_foot1.getId());

					ble_bind_hand1.setNextFocusRightId(ble_bind_hand2.getId());
					ble_bind_waist1.setNextFocusRightId(ble_bind_waist2.getId());
					ble_bind_foot1.setNextFocusRightId(ble_bind_foot2.getId());

				}
			}

			view3.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			ble_play_ll_4.setVisibility(View.GONE);

			btnAddPlayer3.setOnClickListener(onNewPlayerClick);
			setCanBindPart(ble_bind_hand2, ble_bind_waist2, ble_bind_foot2, txtBindHand2, txtBindWaist2, txtBindFoot2);
			break;
		case 3:
			// 第3步 要配對時，才設自由配對
			// 需要判斷回來的是否為已配對
			currentPlayer = 3;
			getCanBindBodyCount();
			llAddPlayer3.setVisibility(View.GONE);
			view3.setVisibility(View.VISIBLE);
			select3P = view3.findViewById(R.id.select_1p_block_1p_tv);
			select3P.setBackgroundResource(R.mipmap.ble_icon_a_3p_1);
			select3P.setText(R.string.msg_3p);
			if (ble_bind_hand3 == null) {
				ble_bind_hand3 = view3.findViewById(R.id.ble_bind_hand);
				ble_bind_hand3.setId(ble_bind_hand1.getId() + 20);
			}
			if (ble_bind_waist3 == null) {
				ble_bind_waist3 = view3.findViewById(R.id.ble_bind_waist);
				ble_bind_waist3.setId(ble_bind_waist1.getId() + 20);
			}
			if (ble_bind_foot3 == null) {
				ble_bind_foot3 = view3.findViewById(R.id.ble_bind_foot);
				ble_bind_foot3.setId(ble_bind_foot1.getId() + 20);
			}

			txtBindHand3 = view3.findViewById(R.id.txt_bind_hand);
			txtBindWaist3 = view3.findViewById(R.id.txt_bind_waist);
			txtBindFoot3 = view3.findViewById(R.id.txt_bind_foot);

			ble_bind_hand3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(3, BodyItem.HAND, ble_bind_hand3);
				}
			});
			ble_bind_waist3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(3, BodyItem.WAIST, ble_bind_waist3);
				}
			});
			ble_bind_foot3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(3, BodyItem.FOOT, ble_bind_foot3);
				}
			});
			view4.setVisibility(View.GONE);

			if (!Global.IsOTT && !Global.IsTOP) {
				ble_bind_hand3.setFocusable(false);
				ble_bind_waist3.setFocusable(false);
				ble_bind_foot3.setFocusable(false);
				btnAddPlayer4.setFocusable(false);
			}

			// 配對後，能繼續往下配時才會觸發
			if (findDevice != linkDevice && IsPlay3HaveBind) {
				// Same rule as player 2: unbound sensors remain and player 3 has a bind, so the
				// add-player-4 row appears.
				readDBBindRecode = false;
				view02.setVisibility(View.GONE);
				ble_play_ll_3.setVisibility(View.VISIBLE);
				llAddPlayer4.setVisibility(View.VISIBLE);
				ble_play_ll_4.setVisibility(View.VISIBLE);
				btnAddPlayer4.setVisibility(View.VISIBLE);

				if (Global.IsTOP || Global.IsOTT) {

					int btnIndex = 0;
					// The hand branch also links player 2 and 3 columns sideways and points waist3
					// and foot3 right to the no-sensor button; the waist and foot branches below
					// then redirect those two to the add button when those parts exist.
					if (handChk) {
						ble_bind_hand3.setNextFocusRightId(btnAddPlayer4.getId());
						btnAddPlayer4.setNextFocusLeftId(ble_bind_hand3.getId());

						ble_bind_hand3.setNextFocusRightId(btnAddPlayer4.getId());
						ble_bind_waist3.setNextFocusRightId(noble_tv.getId());
						ble_bind_foot3.setNextFocusRightId(noble_tv.getId());

						ble_bind_hand3.setNextFocusLeftId(ble_bind_hand2.getId());
						ble_bind_waist3.setNextFocusLeftId(ble_bind_waist2.getId());
						ble_bind_foot3.setNextFocusLeftId(ble_bind_foot2.getId());

						ble_bind_hand2.setNextFocusRightId(ble_bind_hand3.getId());
						ble_bind_waist2.setNextFocusRightId(ble_bind_waist3.getId());
						ble_bind_foot2.setNextFocusRightId(ble_bind_foot3.getId());

						btnIndex = 1;
					}

					if (waistChk) {
						if (btnIndex == 0)
							btnAddPlayer4.setNextFocusLeftId(ble_bind_waist3.getId());

						ble_bind_waist3.setNextFocusRightId(btnAddPlayer4.getId());
						btnIndex = 1;
					}

					if (footChk) {
						if (btnIndex == 0)
							btnAddPlayer4.setNextFocusLeftId(ble_bind_foot3.getId());

						ble_bind_foot3.setNextFocusRightId(btnAddPlayer4.getId());
					}
					btnAddPlayer4.setNextFocusRightId(noble_tv.getId());
				}
			} else {
				view02.setVisibility(View.VISIBLE);
				ble_play_ll_3.setVisibility(View.VISIBLE);
				ble_play_ll_4.setVisibility(View.GONE);
				btnAddPlayer4.setVisibility(View.GONE);

				if (Global.IsTOP || Global.IsOTT) {

					ble_bind_hand3.setNextFocusRightId(noble_tv.getId());
					ble_bind_waist3.setNextFocusRightId(noble_tv.getId());
					ble_bind_foot3.setNextFocusRightId(noble_tv.getId());

					ble_bind_hand3.setNextFocusLeftId(ble_bind_hand2.getId());
					ble_bind_waist3.setNextFocusLeftId(ble_bind_waist2.getId());
					ble_bind_foot3.setNextFocusLeftId(ble_bind_foot2.getId());

					ble_bind_hand2.setNextFocusRightId(ble_bind_hand3.getId());
					ble_bind_waist2.setNextFocusRightId(ble_bind_waist3.getId());
					ble_bind_foot2.setNextFocusRightId(ble_bind_foot3.getId());
				}
			}

			btnAddPlayer4.setOnClickListener(onNewPlayerClick);
			setCanBindPart(ble_bind_hand3, ble_bind_waist3, ble_bind_foot3, txtBindHand3, txtBindWaist3, txtBindFoot3);
			break;
		case 4:
			// Player 4 is the last block, so it has no add button and right from its parts goes to
			// the no-sensor button.
			currentPlayer = 4;
			getCanBindBodyCount();
			ble_play_ll_4.setVisibility(View.VISIBLE);
			llAddPlayer4.setVisibility(View.GONE);
			view04.setVisibility(View.GONE);
			view4.setVisibility(View.VISIBLE);
			select4P = view4.findViewById(R.id.select_1p_block_1p_tv);
			select4P.setBackgroundResource(R.mipmap.ble_icon_a_4p_1);
			select4P.setText(R.string.msg_4p);
			if (ble_bind_hand4 == null) {
				ble_bind_hand4 = view4.findViewById(R.id.ble_bind_hand);
				ble_bind_hand4.setId(ble_bind_hand1.getId() + 30);
			}
			if (ble_bind_waist4 == null) {
				ble_bind_waist4 = view4.findViewById(R.id.ble_bind_waist);
				ble_bind_waist4.setId(ble_bind_waist1.getId() + 30);
			}
			if (ble_bind_foot4 == null) {
				ble_bind_foot4 = view4.findViewById(R.id.ble_bind_foot);
				ble_bind_foot4.setId(ble_bind_foot1.getId() + 30);
			}

			txtBindHand4 = view4.findViewById(R.id.txt_bind_hand);
			txtBindWaist4 = view4.findViewById(R.id.txt_bind_waist);
			txtBindFoot4 = view4.findViewById(R.id.txt_bind_foot);

			ble_bind_hand4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(4, BodyItem.HAND, ble_bind_hand4);
				}
			});
			ble_bind_waist4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(4, BodyItem.WAIST, ble_bind_waist4);
				}
			});
			ble_bind_foot4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setOnBindBodyItemClick(4, BodyItem.FOOT, ble_bind_foot4);
				}
			});

			if (!Global.IsOTT && !Global.IsTOP) {
				ble_bind_hand4.setFocusable(false);
				ble_bind_waist4.setFocusable(false);
				ble_bind_foot4.setFocusable(false);
			}

			if (Global.IsTOP || Global.IsOTT) {

				ble_bind_hand4.setNextFocusRightId(noble_tv.getId());
				ble_bind_waist4.setNextFocusRightId(noble_tv.getId());
				ble_bind_foot4.setNextFocusRightId(noble_tv.getId());

				ble_bind_hand4.setNextFocusLeftId(ble_bind_hand3.getId());
				ble_bind_waist4.setNextFocusLeftId(ble_bind_waist3.getId());
				ble_bind_foot4.setNextFocusLeftId(ble_bind_foot3.getId());

				ble_bind_hand3.setNextFocusRightId(ble_bind_hand4.getId());
				ble_bind_waist3.setNextFocusRightId(ble_bind_waist4.getId());
				ble_bind_foot3.setNextFocusRightId(ble_bind_foot4.getId());
			}
			setCanBindPart(ble_bind_hand4, ble_bind_waist4, ble_bind_foot4, txtBindHand4, txtBindWaist4, txtBindFoot4);
			break;
		}

	}

	/**
	 * 更新配對時的選項狀態
	 */
	public void setItemBind(int sort, boolean isChecked, boolean clearOld) {

		// Slot numbers follow (player-1)*3 + part with part 1 hand, 2 waist, 3 foot, e.g. sort 8
		// is player 3 waist. Each case marks the button, lets updateBindState apply colors and the
		// final marker from clearOld, and when binding also flags the player and swaps the header
		// icon; unbinding leaves the player flag set. Buttons of players never activated are null.
		if (MyVariable.deBugMode) Log.d(TAG,"setItemBind()");

		switch (sort) {
			case 1 :
				setPartStateTextRe(true, ble_bind_hand1.getText().toString(), ble_bind_hand1);
				updateBindState(txtBindHand1, ble_bind_hand1, isChecked, clearOld);
				if (isChecked) {
					IsPlay1HaveBind = true;
					updateBindLinkState(1, isChecked);
				}
				break;
			case 2 :
				setPartStateTextRe(true, ble_bind_waist1.getText().toString(), ble_bind_waist1);
				updateBindState(txtBindWaist1, ble_bind_waist1, isChecked, clearOld);
				if (isChecked) {
					IsPlay1HaveBind = true;
					updateBindLinkState(1, isChecked);
				}
				break;
			case 3 :
				setPartStateTextRe(true, ble_bind_foot1.getText().toString(), ble_bind_foot1);
				updateBindState(txtBindFoot1, ble_bind_foot1, isChecked, clearOld);
				if (isChecked) {
					IsPlay1HaveBind = true;
					updateBindLinkState(1, isChecked);
				}
				break;
			case 4 :
				setPartStateTextRe(true, ble_bind_hand2.getText().toString(), ble_bind_hand2);
				updateBindState(txtBindHand2, ble_bind_hand2, isChecked, clearOld);
				if (isChecked) {
					IsPlay2HaveBind = true;
					updateBindLinkState(2, isChecked);
				}
				break;
			case 5 :
				setPartStateTextRe(true, ble_bind_waist2.getText().toString(), ble_bind_waist2);
				updateBindState(txtBindWaist2, ble_bind_waist2, isChecked, clearOld);
				if (isChecked) {
					IsPlay2HaveBind = true;
					updateBindLinkState(2, isChecked);
				}
				break;
			case 6 :
				setPartStateTextRe(true, ble_bind_foot2.getText().toString(), ble_bind_foot2);
				updateBindState(txtBindFoot2, ble_bind_foot2, isChecked, clearOld);
				if (isChecked) {
					IsPlay2HaveBind = true;
					updateBindLinkState(2, isChecked);
				}
				break;
			case 7 :
				setPartStateTextRe(true, ble_bind_hand3.getText().toString(), ble_bind_hand3);
				updateBindState(txtBindHand3, ble_bind_hand3, isChecked, clearOld);
				if (isChecked) {
					IsPlay3HaveBind = true;
					updateBindLinkState(3, isChecked);
				}
				break;
			case 8 :
				setPartStateTextRe(true, ble_bind_waist3.getText().toString(), ble_bind_waist3);
				updateBindState(txtBindWaist3, ble_bind_waist3, isChecked, clearOld);
				if (isChecked) {
					IsPlay3HaveBind = true;
					updateBindLinkState(3, isChecked);
				}
				break;
			case 9 :
				setPartStateTextRe(true, ble_bind_foot3.getText().toString(), ble_bind_foot3);
				updateBindState(txtBindFoot3, ble_bind_foot3, isChecked, clearOld);
				if (isChecked) {
					IsPlay3HaveBind = true;
					updateBindLinkState(3, isChecked);
				}
				break;
			case 10 :
				setPartStateTextRe(true, ble_bind_hand4.getText().toString(), ble_bind_hand4);
				updateBindState(txtBindHand4, ble_bind_hand4, isChecked, clearOld);
				if (isChecked) {
					IsPlay4HaveBind = true;
					updateBindLinkState(4, isChecked);
				}
				break;
			case 11 :
				setPartStateTextRe(true, ble_bind_waist4.getText().toString(), ble_bind_waist4);
				updateBindState(txtBindWaist4, ble_bind_waist4, isChecked, clearOld);
				if (isChecked) {
					IsPlay4HaveBind = true;
					updateBindLinkState(4, isChecked);
				}
				break;
			case 12 :
				setPartStateTextRe(true, ble_bind_foot4.getText().toString(), ble_bind_foot4);
				updateBindState(txtBindFoot4, ble_bind_foot4, isChecked, clearOld);
				if (isChecked) {
					IsPlay4HaveBind = true;
					updateBindLinkState(4, isChecked);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Switches a player's header badge between the bound (_0) and unbound (_1) image; the badge
	 * view for that player must already be looked up.
	 */
	private void updateBindLinkState(int player, boolean isChecked) {

		if (MyVariable.deBugMode) Log.d(TAG,"updateBindLinkState()");

		switch (player) {
		case 1:
			if (isChecked) {
				select1P.setBackgroundResource(R.mipmap.ble_icon_a_1p_0);
			} else {
				select1P.setBackgroundResource(R.mipmap.ble_icon_a_1p_1);
			}
			break;
		case 2:
			if (isChecked) {
				select2P.setBackgroundResource(R.mipmap.ble_icon_a_2p_0);
			} else {
				select2P.setBackgroundResource(R.mipmap.ble_icon_a_2p_1);
			}
			break;
		case 3:
			if (isChecked) {
				select3P.setBackgroundResource(R.mipmap.ble_icon_a_3p_0);
			} else {
				select3P.setBackgroundResource(R.mipmap.ble_icon_a_3p_1);
			}
			break;
		case 4:
			if (isChecked) {
				select4P.setBackgroundResource(R.mipmap.ble_icon_a_4p_0);
			} else {
				select4P.setBackgroundResource(R.mipmap.ble_icon_a_4p_1);
			}
			break;
		}
	}

	private void updateBindState(TextView txtView, Button btnView, boolean isChecked, boolean clearOld) {
		if (MyVariable.deBugMode) Log.d(TAG,"updateBindState()");

		// clearOld decides the final marker: true leaves √ and, on touch builds, a disabled
		// button; false restores + and enables it. Background and label then follow isChecked,
		// gray with the success text for bound, green with the unlinked text otherwise.
		setPartStateTextRe(clearOld, btnView.getText().toString(), btnView);
		if (!isChecked) {
			btnView.setBackgroundResource(R.drawable.focused_green_button);
			btnView.setTextColor(getResources().getColor(R.color.white));
			txtView.setText(R.string.textMoreBleUnLink);
		} else {
			btnView.setBackgroundResource(R.drawable.focused_gray_button);
			btnView.setTextColor(getResources().getColor(R.color.colorPrimary));
			txtView.setText(R.string.textMoreBleBindScuess);
		}

		if (!Global.IsTOP && !Global.IsOTT)
			btnView.setEnabled(!clearOld);
	}

	private void updateNoFindDeviceState(Button btnView) {
		if (MyVariable.deBugMode) Log.d(TAG,"updateNoFindDeviceState()");
		if (findDevice > 0) {
			// Bound buttons carry the colorPrimary text color from setPartStateTextRe, so that
			// color is used to keep them gray while other buttons turn green once a sensor is
			// found; with no sensors they become light green.
			if (btnView.getCurrentTextColor() != getResources().getColor(R.color.colorPrimary)) {
				btnView.setBackgroundResource(R.drawable.focused_green_button);
			}
		} else {
			btnView.setBackgroundResource(R.drawable.focused_light_green_button);
		}
	}

	private void setCanBindPart(Button btn1, Button btn2, Button btn3, TextView text1, TextView text2, TextView text3) {

		if (MyVariable.deBugMode) Log.d(TAG,"setCanBindPart()");

		// INVISIBLE rather than GONE keeps each part in its column, so hand, waist and foot stay
		// aligned across players.
		if (!handChk) {
			btn1.setVisibility(View.INVISIBLE);
			text1.setVisibility(View.INVISIBLE);
		} else {
			btn1.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
		}
		if (!waistChk) {
			btn2.setVisibility(View.INVISIBLE);
			text2.setVisibility(View.INVISIBLE);
		} else {
			btn2.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
		}

		if (!footChk) {
			btn3.setVisibility(View.INVISIBLE);
			text3.setVisibility(View.INVISIBLE);
		} else {
			btn3.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
		}
		// Links vertical focus through the visible parts and ends at the start button, e.g. hand
		// and foot only: hand down to foot, foot up to hand, foot down to start.
		if (Global.IsTOP || Global.IsOTT) {
			if (handChk && waistChk && footChk) {
				btn1.setNextFocusDownId(btn2.getId());
				btn2.setNextFocusUpId(btn1.getId());
				btn2.setNextFocusDownId(btn3.getId());
				btn3.setNextFocusUpId(btn2.getId());
				btn3.setNextFocusDownId(R.id.startGame_tv);
			} else if (handChk && !waistChk && footChk) {
				btn1.setNextFocusDownId(btn3.getId());
				btn3.setNextFocusUpId(btn1.getId());
				btn3.setNextFocusDownId(R.id.startGame_tv);
			} else if (handChk && waistChk && !footChk) {
				btn1.setNextFocusDownId(btn2.getId());
				btn2.setNextFocusUpId(btn1.getId());
				btn2.setNextFocusDownId(R.id.startGame_tv);
			} else if (handChk && !waistChk && !footChk) {
				btn1.setNextFocusDownId(R.id.startGame_tv);
			} else if (!handChk && waistChk && !footChk) {
				btn2.setNextFocusDownId(R.id.startGame_tv);
			} else if (!handChk && !waistChk && footChk) {
				btn3.setNextFocusDownId(R.id.startGame_tv);
			}
		}
	}

	private void setUnBindPart(Button btn1, Button btn2, Button btn3, TextView text1, TextView text2, TextView text3) {

		if (MyVariable.deBugMode) Log.d(TAG,"setUnBindPart()");

		// Only the first two arguments are checked for null; setCanBindPart at the end uses all
		// six directly.
		if (btn1 != null) {
			updateNoFindDeviceState(btn1);
			setPartStateTextRe(false, btn1.getText().toString(), btn1);
			btn1.setTextColor(getResources().getColor(R.color.white));
			text1.setText(R.string.textMoreBleClickPair);
		}
		if (btn2 != null) {
			updateNoFindDeviceState(btn2);
			setPartStateTextRe(false, btn2.getText().toString(), btn2);
			btn2.setTextColor(getResources().getColor(R.color.white));
			text2.setText(R.string.textMoreBleClickPair);
		}
		if (btn3 != null) {
			updateNoFindDeviceState(btn3);
			setPartStateTextRe(false, btn3.getText().toString(), btn3);
			btn3.setTextColor(getResources().getColor(R.color.white));
			text3.setText(R.string.textMoreBleClickPair);
		}

		setCanBindPart(btn1, btn2, btn3, text1, text2, text3);
	}

	private void setPartStateTextRe(boolean isSelect, String btnText, Button btnView) {
		if (MyVariable.deBugMode) Log.d(TAG,"setPartStateTextRe()");
		// Swaps the label's marker character, + to √ when selected and back otherwise;
		// setOnBindBodyItemClick reads that first character on TV builds to ignore bound slots,
		// while touch builds disable them instead.
		if (isSelect) {
			btnView.setTextColor(getResources().getColor(R.color.colorPrimary));
			btnText = btnText.replace("+", "√");
			btnView.setText(btnText);
			if (!Global.IsTOP && !Global.IsOTT)
				btnView.setEnabled(false);
		} else {
			btnView.setTextColor(getResources().getColor(R.color.white));
			btnText = btnText.replace("√", "+");
			btnView.setText(btnText);
			if (!Global.IsTOP && !Global.IsOTT)
				btnView.setEnabled(true);
		}
	}

	private void setOnBindBodyItemClick(int player, BodyItem item, Button linkBtn) {

		if (MyVariable.deBugMode) Log.d(TAG,"setOnBindBodyItemClick()");

		// Nothing to bind when every connected sensor has a record and more than one sensor was
		// found, or when no sensor has been found at all.
		if ((bindRecordDataArrayList.size() == scanBleLink.size()) && (findDevice > 1)) {
			Toast.makeText(this, getString(R.string.textMoreBleNoDeviceCanBind), Toast.LENGTH_SHORT).show();
			return;
		}

		// 尚未找到裝置
		if (findDevice == 0)
			return;

		// On TV builds bound buttons stay enabled, so a leading character other than + marks the
		// slot as already bound.
		if ((Global.IsOTT || Global.IsTOP) && (!linkBtn.getText().subSequence(0, 1).equals("+")))
			return;

		nowInBindButton = linkBtn;

		// Status 3 makes the scan and connect callbacks return early while the dialog is open;
		// motion reports still reach UpdateActionIsNotStill because it does not check the status.
		MyVariable.SpozStatus = 3; // In Pair Item Dialog

		// 生成要使用的配對資料 bindRecordData
		nowBodyBindRecordData = new BodyBindRecordData();
		nowBodyBindRecordData.setPlayer(player);

		// Slot base for the player, e.g. player 2 gives 3, so waist becomes sort 5.
		int sort = (player - 1) * 3;

		String msg1 = "", msg2 = "";
		String bodyResName ="";
		int imageRes = R.mipmap.ble_btn_a_hand;
		switch (item) {
			case HAND:
				msg1 = getString(R.string.textMoreBleOneDeviceHand);
				msg2 = getString(R.string.textMoreBleMoreDeviceHand);
				nowBodyBindRecordData.setBody(1);
				nowBodyBindRecordData.setSort(sort + 1);
				imageRes = R.mipmap.detection_icon_a_right_hand;
				break;
			case WAIST:
				msg1 = getString(R.string.textMoreBleOneDeviceWaist);
				msg2 = getString(R.string.textMoreBleMoreDeviceWaist);
				nowBodyBindRecordData.setBody(2);
				nowBodyBindRecordData.setSort(sort + 2);
				imageRes = R.mipmap.detection_icon_a_core;
				break;
			case FOOT:
				msg1 = getString(R.string.textMoreBleOneDeviceFoot);
				msg2 = getString(R.string.textMoreBleMoreDeviceFoot);
				nowBodyBindRecordData.setBody(3);
				nowBodyBindRecordData.setSort(sort + 3);
				imageRes = R.mipmap.detection_icon_a_right_foot;
				break;
			default:
				break;
		}

		InBindDialog = true; // 對話窗按下左上back時有用到

		// One connected sensor: a one-sensor dialog whose PAIR choice binds it directly.
		if (scanBleLink.size() == 1) {
			bodyResName = getBodyItemName(item);
			MyAlertBind.setShowOneBodyBind(this, 1, bodyResName, msg1, imageRes);
			myAlertBind.setOnDialogClickListener(new MyAlertBind.OnDialogClickListener() {
				@Override
				public void onDialogClick(View view, MyAlertBind.DEVICES_BLE state, MemberData data) {
					// Any other choice closes the dialog state and returns without binding.
					switch(state){
						case PAIR:
							break;
						default:
							InBindDialog = false;
							MyVariable.SpozStatus = 1;
							nowMAC = "";
							return;
					}

					String mMac  = scanBleLink.get(0);
					nowBodyBindRecordData.setGroupId(1);
					nowBodyBindRecordData.setMac(scanBleLink.get(0));

					// The first bind adds a record and a linked sensor; later ones replace the
					// record at index 0 and unmark its old slot, so the single sensor moves
					// between slots without raising linkDevice.
					if (bindRecordDataArrayList.size() <= 0) {
						bindRecordDataArrayList.add(nowBodyBindRecordData);
						linkDevice += 1;
					} else {
						// 只有一台裝置時，取代原本的配對
						BodyBindRecordData oldBodyBindRecordData = bindRecordDataArrayList.get(0);
						bindRecordDataArrayList.set(0, nowBodyBindRecordData);
						// If the old and new slot are the same, the next call marks it bound
						// again.
						setItemBind(oldBodyBindRecordData.getSort(), false, false);
					}

					setItemBind(nowBodyBindRecordData.getSort(), true, true);

					InBindDialog = false;
					MyVariable.SpozStatus = 1;
					nowMAC = "";

					// Tags the sensor's protocol object with the body name and player so training
					// knows what it measures.
					Global.setBaseProtocolBody(mMac, nowBodyBindRecordData.getBodyName(), nowBodyBindRecordData.getPlayer());

					bodyBindRecordDB.insertData(nowBodyBindRecordData);

					if (MyVariable.deBugMode) Log.w("20220318MAC", "mac:" + nowBodyBindRecordData.getMac());
					runPlayerHighLight();
					IsNoBLE = false;
					warningDialog.show();

				}
			});

		} else if((findDevice-linkDevice) == 1){ // 還能配對多出一個
			// Exactly one found sensor is still unbound, so the dialog binds it without asking the
			// user to move it.
			bodyResName = getBodyItemName(item);
			MyAlertBind.setShowOneBodyBind(this, 1, bodyResName, msg1, imageRes);
			myAlertBind.setOnDialogClickListener(new MyAlertBind.OnDialogClickListener() {
				@Override
				public void onDialogClick(View view, MyAlertBind.DEVICES_BLE state, MemberData data) {
					switch(state){
						case PAIR:
							break;
						default:
							InBindDialog = false;
							MyVariable.SpozStatus = 1;
							nowMAC = "";
							return;
					}
					// 找到有找到，但未配對到的裝置
					String mMac="";
					// Picks the first connected MAC that has no record; if every one has a record,
					// mMac stays empty.
					for(String mac:scanBleLink ){
						boolean isBound = false;
						for(BodyBindRecordData mBodyBindRecordData: bindRecordDataArrayList){
							if(mac.equals(mBodyBindRecordData.getMac())) {
								isBound = true;
							}
						}
						if(!isBound) {
							mMac = mac;
							break;
						}
					}

					nowBodyBindRecordData.setGroupId(1);
					nowBodyBindRecordData.setMac(mMac);
					bindRecordDataArrayList.add(nowBodyBindRecordData);

					setItemBind(nowBodyBindRecordData.getSort(), true, true);

					InBindDialog = false;
					MyVariable.SpozStatus = 1;
					nowMAC = "";

					if (MyVariable.deBugMode) Log.w("20220318MAC", "mac:" + nowBodyBindRecordData.getMac());
					Global.setBaseProtocolBody(mMac, nowBodyBindRecordData.getBodyName(), nowBodyBindRecordData.getPlayer());

					bodyBindRecordDB.insertData(nowBodyBindRecordData);

					linkDevice += 1;
					runPlayerHighLight();
					IsNoBLE = false;
					warningDialog.show();

				}
			});

		} else {
			// Several unbound sensors: the search dialog is shown and the bind is finished by
			// setCheckSwingDevices once one sensor is moved; this listener only clears the dialog
			// state.
			MyAlertBind.setShowBodyBind(this, player, getBodyItemName(item));
			MyAlertBind.setUpdateImageAndSearchState(this, msg2, imageRes);
			myAlertBind.setOnDialogClickListener(new MyAlertBind.OnDialogClickListener() {
				@Override
				public void onDialogClick(View view, MyAlertBind.DEVICES_BLE state, MemberData data) {
					InBindDialog = false;
					MyVariable.SpozStatus = 1;
					nowMAC = "";
				}
			});
		}
	}

	private String getBodyItemName(BodyItem item){
		switch (item) {
			case HAND:
				return getString(R.string.textMoreBleBodyNameHand);
			case WAIST:
				return getString(R.string.textMoreBleBodyNameWaist);
			case FOOT:
				return getString(R.string.textMoreBleBodyNameFoot);
			default:
				return "";
		}
	}

	/**
	 * Maps a slot to its part by (sort-1) % 3: sorts 1, 4, 7, 10 are hand, 2, 5, 8, 11 waist, 3,
	 * 6, 9, 12 foot; e.g. sort 8 gives 1, waist. Sort 0 gives -1 in Java and falls to false.
	 */
	private boolean getIsBodySupport(int sort) {

		boolean issupport = false;
		int type = (sort - 1) % 3;
		switch (type) {
		case 0:
			issupport = handChk;
			break;
		case 1:
			issupport = waistChk;
			break;
		case 2:
			issupport = footChk;
			break;
		default:
			break;
		}
		return issupport;

	}

	/**
	 * Resets the part flags and count, then scans the features of the first video; each matching
	 * part type sets its flag, adds one to the count and keeps its file path.
	 */
	public void getAvailableFeaturePart() {

		String hand = "";
		String waist = "";
		String foot = "";
		handChk = false;
		waistChk = false;
		footChk = false;
		currentCanBindBodyCount = 0;
		VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
		List<VideoFeature> fs = videoFeatureDB.getViedoFeatureByVideoCode(videoDataList.get(0).getVideoCode());
		for (VideoFeature f : fs) {
			String featurePart = f.getPartType();
			// Part types are matched by exact, case-sensitive strings; a repeated type adds to the
			// count again and its later path wins.
			if (featurePart.equals("Hand")) {
				handChk = true;
				currentCanBindBodyCount += 1;
				if (MyVariable.deBugMode) Log.d("featurePart = Hand", "true");
				hand = f.getPath();

				// In detect mode every match replaces the prepared player 1 record, so the last
				// matching feature in list order decides the slot.
				if (isDetect){
					nowBodyBindRecordData = new BodyBindRecordData();
					nowBodyBindRecordData.setPlayer(1);
					nowBodyBindRecordData.setBody(1);
					nowBodyBindRecordData.setSort(1);
				}
			}
			if (featurePart.equals("Waist")) {
				waistChk = true;
				currentCanBindBodyCount += 1;
				if (MyVariable.deBugMode) Log.d("featurePart = Waist", "true");
				waist = f.getPath();
				if(isDetect){
					nowBodyBindRecordData = new BodyBindRecordData();
					nowBodyBindRecordData.setPlayer(1);
					nowBodyBindRecordData.setBody(2);
					nowBodyBindRecordData.setSort(2);
				}
			}
			if (featurePart.equals("Foot")) {
				footChk = true;
				currentCanBindBodyCount += 1;
				if (MyVariable.deBugMode) Log.d("featurePart = Foot", "true");
				foot = f.getPath();
				if(isDetect){
					nowBodyBindRecordData = new BodyBindRecordData();
					nowBodyBindRecordData.setPlayer(1);
					nowBodyBindRecordData.setBody(3);
					nowBodyBindRecordData.setSort(3);
				}
			}
		}

		// Loads the detection data for each used part from the kept paths.
		initFeature(hand, waist, foot);

	}

	/**
	 * Each used part's file is read relative to the app's files directory and handed to
	 * ActionDetection with part number 1, 2 or 3.
	 */
	private void initFeature(String hand, String waist, String foot) {
		File filesDir = this.getFilesDir();
		if (handChk) {
			File file = new File(filesDir, hand);
			String featureData = readFromFile(file);
			ActionDetection.getBodyCharacteristic(featureData, 1);
		}
		if (waistChk) {
			File file = new File(filesDir, waist);
			String featureData = readFromFile(file);
			ActionDetection.getBodyCharacteristic(featureData, 2);
		}
		if (footChk) {
			File file = new File(filesDir, foot);
			String featureData = readFromFile(file);
			ActionDetection.getBodyCharacteristic(featureData, 3);
		}
	}

	private String readFromFile(File file) {
		StringBuilder returnString = new StringBuilder();
		BufferedReader input = null;
		try {
			// Lines are appended without separators, so the result is the file's text with line
			// breaks removed.
			input = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			String line;
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}
		} catch (Exception e) {
			// 讀取失敗時回傳已讀到的內容
		} finally {
			// If opening the file fails, input stays null and the exception from close is
			// swallowed, so the method returns an empty string.
			try {
				input.close();
			} catch (Exception e) {
			}
		}
		return returnString.toString();
	}

	private void initMultiConnectDialog() {
		// Uses a blurred frame of the bundled dance video as the page background.
		Bitmap mBitmap = AppHelper.getVideoFrameBitmap(this, R.raw.dance);
		AppHelper.blurry(this, mBitmap, thumb_iv);

		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveBluetooth();
			}
		});

		noble_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IsNoBLE = true;
				warningDialog.show();
			}
		});

		startGame_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Starting detection requires at least one sensor known to Global.
				if(isDetect){
					if(Global.baseProtocolList.size() <= 0){ // 檢測時需要先有一個感測器
						Toast.makeText(BluetoothMoreBodyActivity.this, "檢測時，請連接感測器", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				IsNoBLE = false;
				warningDialog.show();
			}
		});

		reconnect_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored during the delay. Otherwise counters and flags are cleared, blocks reset
				// to case 0, records deleted from memory and the database, all sensors
				// disconnected, lists emptied and the scan restarted with a one-second lock.
				if (DelayFlag)
					return;

				MyVariable.SpozStatus = 1;

				setDelayFlag(true);
				Global.clearAllBLEOrder(); // 多身體特別寫的
				findDevice = 0;
				linkDevice = 0;
				IsPlay1HaveBind = false;
				IsPlay2HaveBind = false;
				IsPlay3HaveBind = false;
				IsPlay4HaveBind = false;
				reScanCount = 0;
				setScanStateTv(ScanStateTv.IN_SCAN);
				runPlayerHighLight();
				// 清除所有配對，重新配對
				setMoreBodyBindActivation(0);
				// Clearing after the case 0 reset keeps the record list intact while the blocks
				// are redrawn.
				bindRecordDataArrayList.clear();
				bodyBindRecordDB.setDeleteAll();
				Global.BLERecordflag = false;
				Global.DisconnectAllBLE();
				clearPlayerOrderbuf();
				scanBleData.clear();
				scanBleLink.clear();
				starScan();
				startDelayTimer(1);
			}
		});
	}

	/**
	 * 取得現在玩家人數 現在取決於已配對連上人數幾個，然後就會顯示幾個。
	 */
	private int getNowPlayerMode() {
		// Player mode equals the number of connected sensors, e.g. two connected sensors give 2; 0
		// before the lists exist.
		return scanBleLink == null ? 0 : scanBleLink.size();
	}

	/**
	 * The lists must exist before starScan, which reads scanBleData; the reconnect button is
	 * locked for one second.
	 */
	private void initBLEStatus() {

		if (!checkBLEstatus()) {
			return;
		}

		scanBleData = new ArrayList<>();
		scanBleLink = new ArrayList<>();
		starScan();
		setDelayFlag(true);
		startDelayTimer(1);
		Global.BLERecordflag = false;
	}

	/**
	 * 檢查藍芽是否已啟動
	 */
	private boolean checkBLEstatus() {
		// Returns true whenever the device has the BLE feature, even if no BluetoothManager is
		// returned; a disabled adapter is switched on with a toast.
		PackageManager pm = getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (btManager != null) {
				BluetoothAdapter btAdapter = btManager.getAdapter();

				// TV builds use the default adapter and also start classic discovery.
				if (Global.IsTOP || Global.IsOTT) {
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					askScanBluetooth(mBluetoothAdapter);
					btAdapter = mBluetoothAdapter;
				}

				if (btAdapter.isEnabled() != true) {
					btAdapter.enable();
					Toast.makeText(this, R.string.autoOpenBle, Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		} else {
			Toast.makeText(this, R.string.notSupportBle, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private BluetoothAdapter discoveryAdapter;
	private boolean isReceiver3Registered = false;

	/**
	 * The receiver is registered for ACTION_FOUND and the flag records it, so onDestroy can
	 * unregister only while still registered.
	 */
	private void askScanBluetooth(BluetoothAdapter bluetoothAdapter) {
		bluetoothAdapter.startDiscovery();
		discoveryAdapter = bluetoothAdapter;
		// 讀取BluetoothDevice
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mBroadcastReceiver3, filter);
		isReceiver3Registered = true;
	}

	// 收到第一個找到裝置的廣播後即取消註冊
	private BroadcastReceiver mBroadcastReceiver3 = new BroadcastReceiver() {
		// Clearing the flag here stops onDestroy from unregistering the receiver a second time,
		// which Android rejects with IllegalArgumentException.
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(mBroadcastReceiver3);
			isReceiver3Registered = false;
		}

	};

	/**
	 * Creates the scan object on the first call, restarts scanning when it has stopped, and leaves
	 * a running scan alone; then updates the status text from reScanCount and what has been found.
	 */
	private void starScan() {

		if (MyVariable.deBugMode) Log.d("20220613", "startscan");


		// 當scan為null
		// 1. 第一次進入Scan 會是null
		// 2. 其他行為使用
		// 	disconnect 會是這個狀態，
		//	連線失敗也會是這個狀態

		if (Scanble == null) {
			if (MyVariable.deBugMode) Log.d(TAG,"1127 ~~~new");
			Scanble = new BaseProtocol(this, false, true);
			Scanble.setMacAddress("null");
			Scanble.setOnConnectStateListener(this);
			Scanble.setSPOZOnDataResponseListener(this);
			Scanble.startScan(10);
		} else {
			if (!Scanble.isScanning()) {
				if (MyVariable.deBugMode) Log.d(TAG,"1127 ~~~startscan");
				Scanble.startScan(10);
			} else {
				if (MyVariable.deBugMode) Log.d(TAG,"1127 ~~~isScaning");
			}
		}

		// After five finished scans with no device seen, the message depends on whether stored
		// binds exist; if any device was seen the status is left unchanged.
		if (reScanCount >= 5) {
			if (scanBleData.size() <= 0) {
				if (bindRecordDataArrayList.size() > 0) { // 配對成功失敗除外
					setScanStateTv(ScanStateTv.NOT_FONT_BIND);
				} else {
					setScanStateTv(ScanStateTv.NOT_FOND);
				}
			} else if (scanBleData.size() > 0) {
				return;
			} else {
				if (bindRecordDataArrayList.size() <= 0) {
					// 目前沒有配對
					setScanStateTv(ScanStateTv.PUSH_BIND);
				} else if(linkDevice == 0){
					setScanStateTv(ScanStateTv.NOT_FONT_BIND);
				}
			}
		} else {
			// Before five finished scans, an empty result keeps the in-scan message.
			if (scanBleData == null) {
				setScanStateTv(ScanStateTv.IN_SCAN);
				return;
			} else if (scanBleData.size() <= 0){
				// 尚無裝置
				setScanStateTv(ScanStateTv.IN_SCAN);
			}
		}
	}


	/**
	 * The reconnect text turns gray while locked and white when it can be used again.
	 */
	private void setDelayFlag(boolean isDelay) {
		if (isDelay) {
			DelayFlag = true;
			reconnect_tv.setTextColor(Color.GRAY);

		} else {
			DelayFlag = false;
			reconnect_tv.setTextColor(Color.WHITE);
		}

	}

	private void startDelayTimer(int seat) {
		Timer timer = new Timer();
		// Runs after seat seconds and would repeat every 200 ms, but cancel() inside the Runnable
		// refers to the enclosing TimerTask, so it stops after the first UI run; e.g. seat 1
		// unlocks after about 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setDelayFlag(false);
						cancel();// 终止定时器
					}
				});
			}
		}, seat * 1000, 200);

	}

	private void setOneDeviceAutoBind(){

		if (scanBleLink == null)
			return;

		if (scanBleLink.size() == 0)
			return;

		// Only a single connected sensor is auto-bound; none or two or more return without change.
		if (scanBleLink.size() >= 2) {
			return;
		}

		String mMac  = scanBleLink.get(0);

		if (nowBodyBindRecordData == null) {
			nowBodyBindRecordData = new BodyBindRecordData();
		}

		nowBodyBindRecordData.setPlayer(1);

		// Binds player 1's first used part in hand, waist, foot order, e.g. a waist and foot video
		// gives waist, sort 2.
		if (handChk) {
			nowBodyBindRecordData.setBody(1);
			nowBodyBindRecordData.setSort(1);
		} else if (waistChk) {
			nowBodyBindRecordData.setBody(2);
			nowBodyBindRecordData.setSort(2);
		} else {
			nowBodyBindRecordData.setBody(3);
			nowBodyBindRecordData.setSort(3);
		}

		nowBodyBindRecordData.setGroupId(1);
		nowBodyBindRecordData.setMac(scanBleLink.get(0));
		bindRecordDataArrayList.add(nowBodyBindRecordData);
		// linkDevice is set to 1 rather than incremented, since this is the only bound sensor.
		linkDevice = 1;

		setItemBind(nowBodyBindRecordData.getSort(), true, true);

		InBindDialog = false;
		MyVariable.SpozStatus = 1;
		nowMAC = "";

		Global.setBaseProtocolBody(mMac, nowBodyBindRecordData.getBodyName(), nowBodyBindRecordData.getPlayer());

		bodyBindRecordDB.insertData(nowBodyBindRecordData);

		runPlayerHighLight();
		IsNoBLE = false;
		warningDialog.show();

	}

	/**
	 * Binds the first connected sensor using the record prepared by getAvailableFeaturePart in
	 * detect mode; unlike other binds it is not written to the database.
	 */
	private void setDetectAutoBind(){

		if (scanBleLink == null)
			return;
		if (scanBleLink.size() == 0)
			return;


		String mMac  = scanBleLink.get(0);

		if (nowBodyBindRecordData == null) {
			nowBodyBindRecordData = new BodyBindRecordData();
		}

		nowBodyBindRecordData.setGroupId(1);
		nowBodyBindRecordData.setMac(scanBleLink.get(0));
		bindRecordDataArrayList.add(nowBodyBindRecordData);

		setItemBind(nowBodyBindRecordData.getSort(), true, true);

		InBindDialog = false;
		MyVariable.SpozStatus = 1;
		nowMAC = "";

		Global.setBaseProtocolBody(mMac, nowBodyBindRecordData.getBodyName(), nowBodyBindRecordData.getPlayer());


		warningDialog.show();
	}


	private void processAddBle(String macAddress) {
		// A MAC is counted as found only on its first appearance; later reports still reach
		// addBaseList and may trigger another connect.
		if (!checkSameMac(macAddress)) {
			findDevice += 1;
			scanBleData.add(macAddress);
		}

		BaseProtocol mBle = Global.addBaseList(this, macAddress);
		if (!mBle.isConnected()) {
			Log.w(TAG, "呼叫連線：" + macAddress);
			setScanStateTv(ScanStateTv.TRY_LINK);
			mBle.connect(macAddress, 1);
			// Scanning is stopped while a sensor connects; the connect and disconnect callbacks
			// call starScan to resume.
			Scanble.stopScan();
		}

	}

	/**
	 * 確認是否有相同的 MAC 位址
	 */
	private boolean checkSameMac(String macAddress) {
		// Linear search of scanned MACs; true on the first equal entry.
		for (int i = 0; i < scanBleData.size(); i++) {
			if (scanBleData.get(i).equals(macAddress)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * delete scanBleMac
	 */
	private boolean delscanBleMac(String macAddress) {
		// Removes only the first matching entry, so a disconnected sensor can be counted again
		// when rediscovered.
		for (int i = 0; i < scanBleData.size(); i++) {
			if (scanBleData.get(i).equals(macAddress)) {
				scanBleData.remove(i);
				return true;
			}
		}
		return false;
	}

	private void checkPairSuccess() {

		int player = getNowPlayerMode(); // 2 3 4

		// Checks orders 1 to N for N connected sensors, e.g. two sensors check PlayerOrderbuf[1]
		// and [2]; the redraw only happens when none is 0.
		for (int i = 1; i <= player; i++) {
			if (PlayerOrderbuf[i] == 0) {
				return;
			}
		}
		runPlayerHighLight();
	}

	/**
	 * 更新上方的找到與已配對數量，並重繪目前玩家的配對區塊
	 */
	private void runPlayerHighLight() {

		getNowPlayerMode();

		// Fills the status template, e.g. findDevice 3 and linkDevice 2 put 3 in place of %d1 and
		// 2 in place of %d2, then rebuilds the current player's block.
		String textCompleteCount = showMsg.replace("%d1", "" + findDevice).replace("%d2", "" + linkDevice);
		complete_tv.setText(textCompleteCount);
		setMoreBodyBindActivation(currentPlayer);

	}

	private void setPlayOrder(int mode, String address) {
		// Order 0 means no player; otherwise the protocol for the address is looked up in Global.
		if (mode == 0) {
			return;
		}
		Global.getBaseProtocol(address);
	}

	private void clearPlayerOrderbuf() {
		// Starts at 1, so index 0 keeps its value.
		for (int i = 1; i < PlayerOrderbuf.length; i++) {
			PlayerOrderbuf[i] = 0;
		}
	}

	/*
	 * 1.檢查配對裝置， 2.是否有資料庫 3.有則列出感測器和身體位置 4.且播放成功
	 */
	private void checkPairDeviceHaveBind(String macAddress) {
		// Only the first record with this MAC is used. The slot is marked bound even for an unused
		// part, but only supported parts tag the protocol and raise linkDevice.
		for (BodyBindRecordData data : bindRecordDataArrayList) {
			String str = data.getMac();
			if (str.contentEquals(macAddress)) {// 找到資料庫，要呼叫狀態

				setItemBind(data.getSort(), true, true);

				if (data.getHaveBodySupport(handChk, waistChk, footChk)) {

					Global.setBaseProtocolBody(macAddress, data.getBodyName(), data.getPlayer());
					linkDevice += 1;
					if (MyVariable.deBugMode) Log.d("20220310", "linkDevice：" + linkDevice + "\nfindDevice:" + findDevice);

					// When every found sensor is linked and every record is linked, e.g. 2 records
					// with both sensors connected, the start dialog opens after 500 ms.
					if ((findDevice == linkDevice) && (bindRecordDataArrayList.size() == linkDevice)) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								warningDialog.show();
							}
						}, 500);

					}
				}
				break;
			}
		}
	}

	private void checkDisconnectDevice(String address) {
		for (BodyBindRecordData data : bindRecordDataArrayList) {
			String str = data.getMac();
			if (str.contentEquals(address)) {// 找到資料庫，要呼叫狀態
				if (data.getHaveBodySupport(handChk, waistChk, footChk)) {
					// Every matching supported record is unmarked and linkDevice is lowered once
					// per match, never below 0; clearOld true keeps the √ marker but shows the
					// unlinked label.
					if (linkDevice != 0) {// 多次disconnect時，會有error
						linkDevice -= 1;
					}
					setItemBind(data.getSort(), false, true);
				}
			}
		}
	}

	// 3.scan結束(不顯示listView)
	@Override
	public void UpdateScanFinish() {
		// Ignored outside status 1; each finished scan counts toward the five-scan limit and
		// starts another scan.
		if (MyVariable.SpozStatus != 1)
			return;

		reScanCount += 1;
		if (MyVariable.deBugMode) Log.d(TAG," UpdateScanFinish size=" + scanBleData.size());

		starScan();

	}

	/*
	 * 1.連線成功 2.要作存檔，有需要則要連結並播放 3.綁定後，狀態要變更
	 */
	@Override
	public void UpdateConnectDetect(final String address) {

		// Ignored outside status 1; restarts the scan stopped by processAddBle, marks player 1's
		// buttons as found and adds the MAC to the connected list.
		Toast.makeText(this, "UpdateConnectDetect()", Toast.LENGTH_SHORT).show();

		if (MyVariable.SpozStatus != 1)
			return;

		starScan();

		if (MyVariable.deBugMode) Log.d(TAG,"0227 robin UpdateConnectDetect mac=" + address);

		if(findDevice>=1){
			// 顯示已找到裝置狀態
			updateNoFindDeviceState(ble_bind_hand1);
			updateNoFindDeviceState(ble_bind_waist1);
			updateNoFindDeviceState(ble_bind_foot1);
		}

		reScanCount = 0;
		setScanStateTv(ScanStateTv.LINK_SUCCESS);

		// The MAC is appended without a duplicate check.
		scanBleLink.add(address);
		/*
		 * 在這裡只要加入一台裝置的話，該裝置就是身上的全部亮燈，或是配對一個身體，就直接執行播放。 因為是連線成功，所以建立在readDBBindRecode判斷前。
		 */

		if(isDetect){
			linkDevice+=1;
			setDetectAutoBind();
		}else{
			if (bindRecordDataArrayList.size() <= 0) {
				// With no records and this as the only connected sensor, it is auto-bound after
				// one second when the video uses exactly one part or uses the hand; e.g. hand and
				// foot qualifies, waist and foot does not.
				if ((scanBleLink.size() == 1) && // 5.排除裝置數唯一，因為此狀態會有單一情況進入
						(boolToInt(handChk) + boolToInt(waistChk) + boolToInt(footChk) == 1
								|| (boolToInt(handChk) == 1))) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setOneDeviceAutoBind();
						}
					}, 1000);

				}
			}
			// Restores any stored bind for this MAC and may open the start dialog when all are
			// back.
			checkPairDeviceHaveBind(address);
		}


		runPlayerHighLight();

	}

	private int boolToInt(boolean b) {
		if (b)
			return 1;
		else
			return 0;
	}

	private void getCanBindBodyCount() {
		CanBindBodyCount = currentPlayer * currentCanBindBodyCount;
	}

	/*
	 * 1.scan出現裝置視為重整LISTVIEW 2.保留在手上
	 */
	@Override
	public void UpdateScanResult(String macAddress) {

		// Ignored outside status 1; in detect mode only the first found sensor is used, so later
		// results are dropped once findDevice is 1.
		if (MyVariable.SpozStatus != 1)
			return;
		if (MyVariable.deBugMode) Log.d("20220613", "Find Devices : " + macAddress );
		if (MyVariable.deBugMode) Log.d(TAG,"1127 UpdateScanResult mac=" + macAddress);

		if(isDetect && findDevice==1) return;
		reScanCount = 0;
		processAddBle(macAddress);

	}

	/**
	 * 更新斷線狀態
	 */
	@Override
	public void UpdateDisconnectDetect(String macAddress) {

		// Ignored outside status 1; restarts scanning, lowers findDevice when non-zero, removes
		// the MAC from the connected list and returns player 1's buttons to the no-sensor look
		// when none remain.
		if (MyVariable.SpozStatus != 1)
			return;
		starScan();

		// Order assigned in Global to this sensor, 0 when it has none; used as an index into
		// PlayerOrderbuf.
		int orderbuf = Global.getOrderByMac(macAddress);
		setScanStateTv(ScanStateTv.LINK_FAIL);

		reScanCount = 0;

		if(findDevice!=0){ // 多身體在按下reconnect 會清空，所以會有出錯
			if (MyVariable.deBugMode) Log.d("20220310", "findDevice 清空");
			findDevice -= 1;
			for (int i = 0; i < scanBleLink.size(); i++) {
				String str = scanBleLink.get(i);
				if (str.equals(macAddress)) {
					scanBleLink.remove(i);
					break;
				}
			}
			if(findDevice==0){ // 沒有找到感測器時，把玩家 1 的部位按鈕改回未找到裝置的狀態
				updateNoFindDeviceState(ble_bind_hand1);
				updateNoFindDeviceState(ble_bind_waist1);
				updateNoFindDeviceState(ble_bind_foot1);
			}
		}

		if(MyVariable.deBugMode) Log.d(TAG,"1127 robin Disconnect player=" + orderbuf);
		if(MyVariable.deBugMode) Log.d(TAG,"1127 robin Disconnect mac=" + macAddress);

		// 已配對時
		if (orderbuf != 0) {
			PlayerOrderbuf[orderbuf] = 0;
			// A bound sensor's protocol is kept while BLERecordflag is set; an unbound one is
			// always cleared.
			if (Global.BLERecordflag == false) {
				Global.clearBaseProtocol(macAddress);
			}

		} else { // 尚未配對時改變狀態
			if (MyVariable.deBugMode) Log.d(TAG,"1112 clearBaseProtocol mac=" + macAddress);
			Global.clearBaseProtocol(macAddress);
		}

		checkDisconnectDevice(macAddress);
		// Removing the MAC from the scanned list lets the next scan count it as found again.
		delscanBleMac(macAddress);
		checkPairSuccess();
		runPlayerHighLight();

	}

	/**
	 * 更新配對動作
	 */
	@Override
	public void onPairAction(int mcu_command, String alternate_mac, int rssi_value) {

		// Ignored outside status 1; walks orders 1 to N for N connected sensors and hands the
		// first order without a protocol to setPlayOrder with the reported MAC.
		if (MyVariable.SpozStatus != 1)
			return;
		reScanCount = 0;
		int playerMode = getNowPlayerMode();
		if (MyVariable.deBugMode) Log.d("20220211", "player mode：" + playerMode);

		checkPairSuccess();
		for (int i = 0; i < playerMode; i++) {

			int count = i + 1;
			BaseProtocol mBle = Global.getBaseProtocolByOrder(count);
			if (mBle != null) {
				continue;
			} else {
				if (MyVariable.deBugMode) Log.d("20220211", "BaseProtocol is null");
				if(MyVariable.deBugMode) Log.d(TAG,"0227 set order =" + i);
				setPlayOrder(count, alternate_mac);
				break;
			}
		}

	}

	/**
	 * 更新動作狀態
	 */
	@Override
	public void UpdateActionIsNotStill(String macAddress) {
		// MAC filter,只要有配對即視為已收到
		boolean isNewMac = true;
		// Motion from a sensor that already has a record is ignored; only unbound sensors can
		// finish a pending bind.
		for (BodyBindRecordData data : bindRecordDataArrayList) {
			String str = data.getMac();
			if (str.contentEquals(macAddress)) {
				isNewMac = false;
				break;
			}
		}

		// Swing counting runs only while a pairing dialog is open.
		if (isNewMac && InBindDialog) {
			setCheckSwingDevices(macAddress);
		}
	}

	private void setCheckSwingDevices(String macAddress) {

		long times = Calendar.getInstance().getTimeInMillis();
		long toMin = times - SwingDevicesMAC_time;
		// The first report, or one more than 1,000,000 ms after the window opened, restarts
		// counting for this MAC; the window start does not move on repeated reports.
		if (toMin > MIN_SWING_DEVICES_TIME) {
			SwingDevicesMAC_time = times;
			SwingDevicesMAC_Count = 0;
			nowMAC = macAddress;
		} else {
			// A different MAC inside the window restarts counting for it and, when another
			// candidate was already being counted, tells the user which sensors can be bound.
			if (!nowMAC.contentEquals(macAddress)) {
				SwingDevicesMAC_time = times;
				SwingDevicesMAC_Count = 0;
				if (!nowMAC.contentEquals(""))
					MyAlertBind.setUpdateMessage(BluetoothMoreBodyActivity.this, getString(R.string.textMoreSanserCanBind)); // show不是當前mac
				nowMAC = macAddress;
				return;
			}
			SwingDevicesMAC_Count += 1;
			// 連3次相同MAC 就完成配對
			if (SwingDevicesMAC_Count >= 3) {
				// Four reports in a row from one MAC finish the bind: the first opens the window
				// and the next three raise the count to 3.
				MyVariable.SpozStatus = 1;
				nowBodyBindRecordData.setMac(macAddress);
				nowBodyBindRecordData.setGroupId(1);
				bindRecordDataArrayList.add(nowBodyBindRecordData);
				bodyBindRecordDB.insertData(nowBodyBindRecordData);
				setItemBind(nowBodyBindRecordData.getSort(), true, true);
				Global.setBaseProtocolBody(macAddress, nowBodyBindRecordData.getBodyName(),
						nowBodyBindRecordData.getPlayer());
				linkDevice += 1;
				nowMAC = "";
				MyAlertBind.closeAlertDialog();
				InBindDialog = false;
				runPlayerHighLight();
				// The start dialog only opens when every found sensor is now bound.
				if (findDevice == linkDevice) {
					IsNoBLE = false;
					warningDialog.show();
				}
				Toast.makeText(BluetoothMoreBodyActivity.this, getString(R.string.textMoreBleBindSuccess),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * After delay milliseconds, redraws the current player once on the UI thread; cancel() stops
	 * the enclosing task after that run.
	 */
	private void clearDelayTimer(int delay, final int seat) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (seat > 1) {
							runPlayerHighLight();
						} else {
							runPlayerHighLight();
						}
						cancel();// 终止定时器
					}
				});
			}
		}, delay, 100);

	}

	/*
	 * 警告視窗
	 */
	private void initWarningDialog() {
		// Loads the warning HTML asset named by a string resource into a WebView with JavaScript
		// on; cancel dismisses and resumes scanning, agree goes to training.
		View dialogView = View.inflate(this, R.layout.dialog_warning, null);
		WebView web = dialogView.findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		try {
			web.loadDataWithBaseURL(null, AppHelper.assetsToString(this, getString(R.string.warning_html), "utf8"),
					"text/html", "utf8", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		final TextView cancel_tv = dialogView.findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warningDialog.dismiss();
				starScan();
			}
		});

		final TextView agree_tv = dialogView.findViewById(R.id.agree_tv);
		agree_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warningDialog.dismiss();
				goTraining();
			}
		});

		// TV builds link focus between the page and the two buttons and focus agree when the
		// dialog opens; touch builds make them unfocusable with plain green backgrounds.
		if (Global.IsTOP || Global.IsOTT) {
			web.setNextFocusRightId(R.id.cancel_tv);
			cancel_tv.setNextFocusUpId(R.id.web);
			cancel_tv.setNextFocusRightId(R.id.agree_tv);
			agree_tv.setNextFocusUpId(R.id.web);
			agree_tv.setNextFocusLeftId(R.id.cancel_tv);
		} else {
			cancel_tv.setFocusable(false);
			cancel_tv.setFocusableInTouchMode(false);
			cancel_tv.setBackgroundResource(R.drawable.shape_green_button);
			agree_tv.setFocusable(false);
			agree_tv.setFocusableInTouchMode(false);
			agree_tv.setBackgroundResource(R.drawable.shape_green_button);
			web.setFocusable(false);
		}
		warningDialog = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle).setCancelable(true).setView(dialogView)
				.create();
		if (Global.IsTOP || Global.IsOTT) {
			warningDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					agree_tv.requestFocus();
				}
			});
		}
	}

	/**
	 * True when the MAC is among the currently connected sensors.
	 */
	private boolean checkDevicesHaveLink(String mac) {

		for (String macAddress : scanBleLink) {
			String str = macAddress;
			if (str.equals(mac)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops the sensors, works out how many sensors take part, prepares the Global training state
	 * and opens the streaming page on TV builds or the prepare page otherwise, passing the video
	 * extras and player count.
	 */
	private void goTraining() {
		if (MyVariable.deBugMode) Log.d(TAG,"goTraining()");
		Intent intent = getIntent();
		boolean isCourse = intent.getBooleanExtra("IsCourse", false);

		Global.setStopSensor();

		int playerMode = 0;
		Global.MoreBodyPlayer = 0;
		// 依已配對且已連線的裝置決定播放人數
		if(bindRecordDataArrayList.size()==0 || IsNoBLE||Global.baseProtocolList.size()==0) {
			// No records, the no-sensor choice or no protocols at all means one player without
			// sensors: connected sensors are disconnected and Global orders cleared.
			for (String macAddress : scanBleLink) {
				Global.setBaseProtocolDisconnect(macAddress);
			}
			IsNoBLE = true;
			playerMode = 1;
			Global.MoreBodyPlayer = 1;
			Global.clearAllBLEOrder(); // 多身體特別寫的
			Global.DisconnectAllBLE();
		} else {
			// Records with body 0 are disconnected; others count when their part is used and their
			// sensor is connected. playerMode counts sensors and MoreBodyPlayer keeps the highest
			// player, e.g. player 1 hand and player 2 hand, both connected, give 2 and 2.
			for (BodyBindRecordData data : bindRecordDataArrayList) {
				if (data.getBody() == 0) {
					Global.setBaseProtocolDisconnect(data.getMac());
				} else {
					// getIsBodySupport is given the body number 1 to 3, which maps to hand, waist
					// and foot like slots 1 to 3.
					if (getIsBodySupport(data.getBody())) {
						if (checkDevicesHaveLink(data.getMac())) {
							playerMode += 1;
							if(Global.MoreBodyPlayer<data.getPlayer()){
								Global.MoreBodyPlayer= data.getPlayer();
							}
						}
					}
				}
			}
		}

		// Detection always runs for one player, overriding the count above.
		if (isDetect) { // 檢測時固定為一人
			Global.MoreBodyPlayer = 1;
			playerMode = Global.MoreBodyPlayer;
		}

		Global.PlayMode = playerMode; // 多身體撥放模式
		Global.VideoTime = 0;
		Global.removeOtherSensor(); //多身體特別寫的，不是多身體的，都要移除裝置
		Global.setClearSensorLight(); // 現在要開始連線，所以要清除所有亮燈
		Global.clearBaseTrainingData();

		Intent nextIntent = null;
		if (Global.IsTOP || Global.IsOTT) {
			nextIntent = new Intent(BluetoothMoreBodyActivity.this, TrainingStreamingActivity.class);
		} else {
			if (MyVariable.deBugMode) Log.d(TAG,"go PrepareTrainingActivity");
			nextIntent = new Intent(BluetoothMoreBodyActivity.this, PrepareTrainingActivity.class);
		}

		nextIntent.putExtra("data", videoDataList);
		nextIntent.putExtra("from", from);
		nextIntent.putExtra("is_detect", isDetect);
		if(isDetect){
			nextIntent.putExtra("detect_name_list", detectVideosName);
			nextIntent.putExtra("nowDetectLocal", nowDetectLocal);
		}
		nextIntent.putExtra("titleName", titleName);
		nextIntent.putExtra("videoType", videoType);
		nextIntent.putExtra("IsCourse", isCourse);

		// 將幾個人資料加入這裡
		nextIntent.putExtra("player", playerMode);

		MyVariable.playerMode = playerMode;

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(nextIntent);
		finish();
	}

	/**
	 * Back first closes an open pairing dialog; otherwise touch builds leave, while TOP builds
	 * dismiss the warning dialog first and leave on the next press.
	 */
	@Override
	public void setBackPageClick() {
		if (InBindDialog) {
			MyVariable.SpozStatus = 1;
			nowMAC = "";
			MyAlertBind.closeAlertDialog();
			InBindDialog = false;
		} else if (!Global.IsTOP) {
			leaveBluetooth();
		} else {
			if (warningDialog.isShowing()) {
				warningDialog.dismiss();
			} else {
				leaveBluetooth();
			}
		}
	}

	/**
	 * Status 0 makes the scan callbacks ignore further events; the return screen is chosen from
	 * the from extra, with unknown values going to the main screen.
	 */
	private void leaveBluetooth() {
		MyVariable.SpozStatus = 0;

		Global.setStopSensor();
		switch (from) {
		case "favorite":
			goFavorite();
			break;
		case "history":
			goHistory();
			break;
		case "historyAdapter":
			goHistory();
			break;
		case "profile":
			goProfile();
			break;
		case "detect":
			goDetect();
			break;
		default:
			goMain();
			break;
		}
	}

	private void goMain() {
		// Sensors stay connected only while BLERecordflag is set. With the daily task open, TV
		// builds return to the topic menu and others to the daily task page after saving where the
		// task stopped; otherwise TOP builds just finish.
		if (Global.BLERecordflag == false) {
			Global.DisconnectAllBLE();
		}
		if (Parameter.IsOpenDailyTask()) {
			if (Global.IsTOP || Global.IsOTT) {
				startActivity(new Intent(this, TopicMenuActivity.class));
				finish();
			} else {
				Parameter.MidwayPause(); // 紀錄任務中斷中繼點
				Intent DailyIntent = new Intent(BluetoothMoreBodyActivity.this, DailyTask.class);
				DailyIntent.putExtra("Daily", Parameter.DailyState.STOP);
				startActivity(DailyIntent);
				finish();
			}
		} else {
			if (!Global.IsTOP) {
				Intent intent = new Intent(BluetoothMoreBodyActivity.this, MainActivity.class);
				intent.putExtra("data", videoDataList);
				intent.putExtra("from", from);
				intent.putExtra("titleName", titleName);
				intent.putExtra("videoType", videoType);
				startActivity(intent);
			}
			finish();
		}
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void goFavorite() {
		if (Global.BLERecordflag == false) {
			Global.DisconnectAllBLE();
		}
		Intent intent = new Intent(this, FavoriteActivity.class);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(intent);
		finish();
	}

	private void goHistory() {
		if (Global.BLERecordflag == false) {
			Global.DisconnectAllBLE();
		}
		Intent intent = new Intent(this, HistoryActivity.class);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(intent);
		finish();
	}

	private void goProfile() {
		if (Global.BLERecordflag == false) {
			Global.DisconnectAllBLE();
		}
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("SPORT_GOAL", true);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(intent);
		finish();
	}

	private void goDetect() {
		if (Global.BLERecordflag == false) {
			Global.DisconnectAllBLE();
		}
		Intent intent = new Intent(this, MineDetectActivity.class);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the scan and discovery and unregisters the discovery receiver if the first-device
		// broadcast never arrived.
		if (Scanble != null)
			Scanble.stopScan();
		if (discoveryAdapter != null)
			discoveryAdapter.cancelDiscovery();
		if (isReceiver3Registered) {
			unregisterReceiver(mBroadcastReceiver3);
			isReceiver3Registered = false;
		}
		super.onDestroy();
	}


}
