/*
 * Lets the logged-in account pair each of its Bluetooth sensors with a member by scanning member
 * QR codes, one sensor slot at a time. onCreate loads the account's sensor list. Once camera
 * permission is held, setLoadingBindingItem either starts a fresh pairing or restores pairings
 * saved under group 0. setStartScan then shows the scanner, handleResult looks up the scanned
 * code, and setAddTemporaryUser fills the next slot and saves it. numberOfBindings,
 * bindItemDataList and IsLock are shared across these callbacks and dialogs, and the flow ends in
 * FavoriteActivity once every slot is filled or the user chooses to leave.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.BluetoothDynamicGroupAdapter;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BluetoothDynamicGroupActivity extends BaseActivity implements ZXingScannerView.ResultHandler{
    @BindView(R.id.thumb_iv)
    ImageView thumb_iv;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.ble_qr_scan_tv)
    TextView ble_qr_scan_tv;
    @BindView(R.id.scan_rl)
    RelativeLayout scan_rl;
    @BindView(R.id.back_sa)
    ImageView back_sa;
    @BindView(R.id.title_scan)
    TextView title_scan;
    @BindView(R.id.content_frame)
    FrameLayout content_frame;
    @BindView(R.id.scanSensor)
    TextView scanSensor;
    @BindView(R.id.recycler_qr_bind)
    RecyclerView recycler_qr_bind;

    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int CameraRequestCode = 1;
    /**
     * Set by handleResult on the first decoded result and cleared only when a follow-up dialog or
     * a scanner close path resumes, so repeated decodes while a dialog is open are ignored.
     */
    private boolean IsLock = false;
    private boolean thisAccountHaveBLE = false;
    private BLEGroupItemDB groupItemDB;
    /**
     * 1-based position in bindItemDataList of the next slot to fill; a value above the list size
     * means every sensor has a member. It starts at 0 and becomes 1 or more only in
     * setLoadingBindingItem.
     */
    private int numberOfBindings = 0;
    /**
     * True once all slots are filled; setInitView uses it to go straight to FavoriteActivity.
     */
    private boolean IsAllBinding = false;
    private LoginData loginData;
    private MemberDataDB memberDataDB;
    private ArrayList<BLECommunityDeviceData> deviceDataList;
    private ArrayList<BLEGroupItemData> bindItemDataList;
    private BluetoothDynamicGroupAdapter adapter = null;
    private ZXingScannerView mScannerView;
    /**
     * Tracks whether the scanner panel is in use, so setBackPageClick closes the scanner instead
     * of leaving the page.
     */
    private boolean InCamera = false;
    /**
     * Scan prompt template; its "%1$N" token is replaced by the slot number in setStartScan.
     */
    private String textScanSensor = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_dynamic_group);
        setPageName(pageName.BluetoothDynamicGroupActivity);
        MyVariable.NowActivity = this;
        ButterKnife.bind(this);
        // Blurs a frame taken from the bundled raw video into the background image.
        Bitmap blurImg = AppHelper.getVideoFrameBitmap(this, R.raw.dance);
        AppHelper.blurry(this, blurImg, thumb_iv);
        loginData = new LoginDataDB(this).getData();
        // Loads the sensors for the encoded account; the list size fixes how many slots are built
        // later.
        deviceDataList = new BLECommunityDeviceDB(this).getAllData(loginData.getAccount_Encode());
        // The scanner panel stays hidden until setStartScan shows it.
        scan_rl.setVisibility(View.GONE);
        textScanSensor = getString(R.string.text_qrcode_take_sensor_scan);
        initParam();
    }
    @Override
    protected void initParam() {
        // The databases are opened only when the account has at least one sensor; with none, the
        // alert's button closes the page.
        if (deviceDataList.size()>0){
            thisAccountHaveBLE = true;
            groupItemDB = new BLEGroupItemDB(this);;
            memberDataDB = new MemberDataDB(this);
        }
        if(!thisAccountHaveBLE){
            MyAlert.showCommonOneOptionsAlert(this,getString(R.string.errorMessage),loginData.getName_Decode()+"帳號底下沒有感測器",getString(R.string.member_confirm),
                    Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(View view, boolean isRight) {
                            finish();
                        }
                    });
        }else{
            bindItemDataList = new ArrayList<>();
            // Without camera permission a request is made and the flow continues from
            // onRequestPermissionsResult instead.
            if (initCatchPermission()){
                setLoadingBindingItem();
            }
        }
    }

    @OnClick({R.id.back_iv, R.id.ble_qr_scan_tv,R.id.ble_qr_training_tv,R.id.back_sa})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.ble_qr_scan_tv:
                // Same permission gate; on a new grant onRequestPermissionsResult runs
                // setLoadingBindingItem rather than this dialog.
                if (initCatchPermission()) showAskBindOrGoTraining();
                break;
            case R.id.back_sa:
                // Closes the scanner and shows the updated slot list; IsLock is cleared so the
                // next scan is accepted.
                mScannerView.stopCamera();
                scan_rl.setVisibility(View.GONE);
                IsLock = false;
                InCamera = false;
                setUpdateAdapter();
                break;
            case R.id.ble_qr_training_tv:
                showAskGoTraining();
                break;
        }
    }

    /**
     * Creates the layout manager and adapter on first use only, then hands the current slot list
     * and member database to the adapter on every call.
     */
    private void setUpdateAdapter(){
        if(adapter==null){
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
            recycler_qr_bind.setLayoutManager(layoutManager);
            BluetoothDynamicGroupAdapter adapter = new BluetoothDynamicGroupAdapter(this);
            recycler_qr_bind.setAdapter(adapter);
            this.adapter = adapter;
        }
        adapter.setDatas(bindItemDataList,memberDataDB);
        adapter.notifyDataSetChanged();
    }

    /**
     * The right button resumes scanning at the current slot.
     */
    private void showAskBindOrGoTraining(){
        MyAlert.showCommonTwoOptionsAlert(this,getString(R.string.text_qrcode_bind),getString(R.string.text_qrcode_continue_bind),getString(R.string.text_qrcode_bind_next),getString(R.string.cancel),
                Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean isRight) {
                        if(isRight) setStartScan();
                    }
                });
    }
    /**
     * The right button leaves for FavoriteActivity.
     */
    private void showAskGoTraining(){
        MyAlert.showCommonTwoOptionsAlert(this,getString(R.string.go_training),getString(R.string.text_qrcode_go_favorite),getString(R.string.member_confirm),getString(R.string.cancel),
                Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean isRight) {
                        if(isRight) goToMyFavorite();
                    }
                });
    }
    /**
     * Asks whether to restart pairing from scratch or reuse the saved pairings.
     */
    private void setLoadingBindingItem(){
        title_scan.setText("QRCode綁定");
        MyAlert.showCommonTwoOptionsAlert(this,getString(R.string.text_qrcode_re_bind),getString(R.string.text_qrcode_re_bind_member),getString(R.string.text_qrcode_re_bind),getString(R.string.text_qrcode_use_old_member),
                Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean isRight) {
                        String loginAccount = loginData.getAccount_Encode();
                        // Fresh start: clears the saved temporary items, builds one empty slot per
                        // sensor indexed from 1, then scans slot 1 at once.
                        if(isRight){
                            //空白 會員一個一個掃
                            groupItemDB.setClearDynamicTemporaryItem();
                            int index=1;
                            numberOfBindings = 1;
                            for(BLECommunityDeviceData data : deviceDataList){
                                BLEGroupItemData item = new BLEGroupItemData();
                                item.setAccount(loginAccount);
                                item.setGroup_id(0);
                                item.setMemberCode("");
                                item.setBind_ble(data.getBind_ble());
                                item.setIndex(index);
                                index++;
                                bindItemDataList.add(item);
                            }

                            setStartScan();
                        }else{
                            //載入綁定會員
                            ArrayList<BLEGroupItemData>  dynamicItemList = groupItemDB.getItemList(0);
                            // Every sensor already has a saved pairing, so the saved list is used
                            // as is and setInitView forwards to FavoriteActivity.
                            if (dynamicItemList.size() == deviceDataList.size()){
                                bindItemDataList = dynamicItemList;
                                numberOfBindings = dynamicItemList.size();
                                IsAllBinding = true;
                            }else{
                                //沒滿 繼續綁定
                                int index=1;
                                // Saved member codes fill the first slots in order and the rest
                                // stay empty; numberOfBindings ends at the count of filled slots,
                                // and the increment below points it at the first empty one.
                                // Example: 3 sensors with 1 saved pairing give slots [saved, "",
                                // ""] and numberOfBindings 2; with none saved it goes from 0 to 1.
                                for(BLECommunityDeviceData data : deviceDataList){
                                    BLEGroupItemData item = new BLEGroupItemData();
                                    item.setAccount(loginAccount);
                                    item.setGroup_id(0);
                                    if(index>dynamicItemList.size()){
                                        item.setMemberCode("");
                                    }else {
                                        numberOfBindings = index;
                                        item.setMemberCode(dynamicItemList.get(index-1).getMemberCode_Encode());
                                    }

                                    item.setBind_ble(data.getBind_ble());
                                    item.setIndex(index);
                                    index++;
                                    bindItemDataList.add(item);
                                }
                                numberOfBindings++;
                            }
                            // Shows the slot list; scanning here waits for the scan button.
                            setInitView();
                        }

                    }
                });
    }
    public void setInitView(){
        setUpdateAdapter();
        if(IsAllBinding){
            goToMyFavorite();
        }
    }
    /**
     * Sets two flags inherited from BaseActivity, opens FavoriteActivity and closes this page so
     * back does not return here.
     */
    public void goToMyFavorite(){
        CanGoBackPage = true;
        IsOpenDrawerLayout = false;
        startActivity(new Intent(this,FavoriteActivity.class));
        finish();
    }
    private void setSaveGroupItemData(BLEGroupItemData itemData){
        groupItemDB.insertData(itemData);
    }
    /**
     * Returns true when the camera permission is already held; otherwise asks for it and returns
     * false, with the answer arriving in onRequestPermissionsResult.
     */
    private boolean initCatchPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CameraRequestCode);
            return false;
        }else {
            return true;
        }
    }

    public void setStartScan(){
        //啟動相機QRCodeScan
        InCamera = true;
        // The scanner view is created and added to content_frame once and reused for every later
        // scan.
        if (mScannerView==null){
            mScannerView = new ZXingScannerView(BluetoothDynamicGroupActivity.this);
            content_frame.addView(mScannerView);
        }
        int index = numberOfBindings;
        // Shows which slot this scan fills; for example, numberOfBindings 2 puts "2" in place of
        // "%1$N".
        scanSensor.setText(textScanSensor.replace("%1$N",String.valueOf(index)));
        scan_rl.setVisibility(View.VISIBLE);
        // The result handler is set before each start so handleResult receives the next decode.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }
    /**
     * Binds a found member to the current slot unless that member already holds a slot.
     */
    public void setAddTemporaryUser(MemberData memberData){
        //編碼 掃進來的 查詢是否已存在
        String upperMemberCode = memberData.getMemberCode_Encode();
        int bindEdSensor=1;
        boolean IsRepeatBinding = false;
        // All slots are already filled, so nothing is written and the user is only asked whether
        // to leave.
        if(numberOfBindings>bindItemDataList.size()){
            showDialogAskGoFavorite();
            return;
        }
        // Checks slots 1 to numberOfBindings, the current empty one included, for the same member
        // code, while bindEdSensor counts the 1-based slot reached. A match at slot 2 stops it at
        // 2; with no match it ends at numberOfBindings + 1, which is why the success message shows
        // bindEdSensor - 1.
        for(int i=0;i<numberOfBindings;i++){
            if (bindItemDataList.get(i).getMemberCode_Encode().contentEquals(upperMemberCode)){
                IsRepeatBinding = true;
                break;
            }
            bindEdSensor++;
        }

        if (IsRepeatBinding){
            MyAlert.showCommonOneOptionsAlert(this,"重複綁定",memberData.getName_Decode()+"已綁定第"+bindEdSensor+"個感測器",getString(R.string.member_confirm),Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                @Override
                public void onDialogClick(View view, boolean isRight) {
                    // Accepts scans again and reopens the camera on the same slot.
                    IsLock = false;
                    setStartScan();
                }
            });
        }else {
            //綁定user
            BLEGroupItemData data = bindItemDataList.get(numberOfBindings-1);
            data.setMemberCode(memberData.getMemberCode_Encode());

            bindItemDataList.set(numberOfBindings-1,data);

            //綁定成功 存入資料庫
            setSaveGroupItemData(data);
            numberOfBindings++;
            // Example: with 3 slots, filling slot 3 moves numberOfBindings to 4, which exceeds the
            // size and ends pairing.
            if(numberOfBindings>bindItemDataList.size()){
                IsAllBinding = true;
                showDialogAskGoFavorite();
            }else{
                MyAlert.showCommonTwoOptionsAlert(this,getString(R.string.text_success), memberData.getName_Decode()+"完成綁定，請使用第"+(bindEdSensor-1)+"個感測器", getString(R.string.text_qrcode_bind_next),"綁定完成\n前往訓練",Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean isRight) {
                        // The right button scans the next slot; the left one stops the camera and
                        // leaves for FavoriteActivity.
                        if (isRight){
                            IsLock = false;
                            setStartScan();
                        }else{
                            mScannerView.stopCamera();
                            scan_rl.setVisibility(View.GONE);
                            IsLock = false;
                            InCamera = false;
                            goToMyFavorite();
                        }
                    }
                });
            }
        }
    }
    /**
     * The right button leaves for FavoriteActivity; otherwise the scanner closes, IsLock is
     * cleared and the slot list is shown, so scanning can be restarted with the scan button.
     */
    public void showDialogAskGoFavorite(){
        MyAlert.showCommonTwoOptionsAlert(this, "綁定結束", getString(R.string.text_qrcode_go_favorite), getString(R.string.member_confirm), getString(R.string.cancel), Gravity.CENTER, new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, boolean isRight) {
                if(isRight){
                    //變更頁面
                    goToMyFavorite();
                }else{
                    //關閉
                    mScannerView.stopCamera();
                    scan_rl.setVisibility(View.GONE);
                    IsLock = false;
                    InCamera = false;
                    setUpdateAdapter();
                }
            }
        });
    }

    @Override
    public void handleResult(final com.google.zxing.Result result) {
        // Ignores results while an earlier one is still being handled.
        if (IsLock)
            return;
        IsLock = true;

        String resultString = result.getText();
        // Line breaks are removed from the scanned text before it is used as the member lookup
        // key.
        String upperMemberCode = resultString.replace("\n", "");

        // The member database may not be open yet, since initParam opens it only for accounts with
        // sensors.
        if (memberDataDB==null){
            memberDataDB = new MemberDataDB(this);
        }
        MemberData memberData = memberDataDB.getMember(upperMemberCode);

        // A known member goes on to slot binding; an unknown code shows an error that, once
        // dismissed, unlocks and restarts the camera.
        if (memberData!=null){
            setAddTemporaryUser(memberData);
        }else{
            //查無此人
            MyAlert.showCommonOneOptionsAlert(this,getString(R.string.errorMessage),loginData.getName_Decode()+"查無此用戶",getString(R.string.member_confirm),Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                @Override
                public void onDialogClick(View view, boolean isRight) {
                    IsLock = false;
                    setStartScan();
                }
            });
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CameraRequestCode: {
                // An empty result array or a denial closes the page; a grant resumes at
                // setLoadingBindingItem, whichever step asked.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }else{
                    setLoadingBindingItem();
                }
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera when the scanner view has been created and scan_rl is showing.
        if (mScannerView!=null && scan_rl.getVisibility()==View.VISIBLE){
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
            InCamera = true;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera whenever the page leaves the foreground; onResume restarts it only if
        // the scanner panel is still showing.
        if (mScannerView!=null){
            mScannerView.stopCamera();
            InCamera = false;
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Each list and database is null-checked because the databases are opened only for
        // accounts with sensors.
        if(deviceDataList!=null){
            deviceDataList.clear();
        }
        if(bindItemDataList!=null){
            bindItemDataList.clear();
        }
        if(groupItemDB!=null){
            groupItemDB.close();
        }
        if(memberDataDB!=null){
            memberDataDB.close();
        }
    }

    @Override
    public void setBackPageClick() {
        // With the scanner open, back closes it and shows the slot list instead of leaving.
        if(InCamera){
            mScannerView.stopCamera();
            scan_rl.setVisibility(View.GONE);
            IsLock = false;
            InCamera = false;
            setUpdateAdapter();
        }else finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
