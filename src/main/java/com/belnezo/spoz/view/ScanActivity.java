/*
 * Shows a live camera QR scanner and submits each decoded text to the server as a contract code,
 * together with the encoded account of the stored login. The server reply appears in a dialog that
 * cannot be canceled. On success, confirming refreshes the member's services and then returns to
 * TopicMenuActivity; on any failure, confirming closes this screen. The scan handler, the back
 * icon and the dialog share the IsLock flag, so only one request or navigation runs at a time. The
 * camera runs only between onResume and onPause.
 */
package com.belnezo.spoz.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    /**
     * Request code that links the camera permission request to its result in
     * onRequestPermissionsResult.
     */
    private final int CameraRequestCode = 1;
    /**
     * Set while a request, dialog or navigation is pending, so further scans and back taps are
     * ignored. Confirming a failed result dialog clears it.
     */
    private boolean IsLock = false;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_scanner);
        initCatchPermission();
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        ImageView back_sa = findViewById(R.id.back_sa);
        back_sa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while a navigation is already scheduled is ignored, so
                // TopicMenuActivity is not started twice.
                if(IsLock){return;}
                IsLock = true;
                GoMain();
            }
        });

        // When Global.IsTOP is false, the back icon cannot take focus, but it still responds to
        // taps.
        if(!Global.IsTOP){
            back_sa.setFocusable(false);
            back_sa.setFocusableInTouchMode(false);
        }

        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);
    }

    // 取得鏡頭權限
    private void initCatchPermission() {
        // Asks only when the permission is missing. The scanner view is still created and started
        // in the meantime, and a denial finishes the activity.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                    CameraRequestCode);
        }

    }

    @Override
    public void handleResult(Result rawResult) {
        // Results that arrive while a request or dialog is pending are dropped here.
        if(IsLock){return;}
        String txtbilling_contract = rawResult.getText();
        // The preview resumes at once, so the scanner keeps decoding. Repeated results are held
        // off by IsLock rather than by pausing the camera.
        mScannerView.resumeCameraPreview(this);
        if (txtbilling_contract != null) {
            // Starts the waiting state with the wait_connect_server text. GoMain, or confirming a
            // failed dialog, ends it through MyVariable.setCompletingRun.
            MyVariable.setStartingRun(getString(R.string.wait_connect_server), false, false, this);
            IsLock = true;
            LoginDataDB db = new LoginDataDB(this);
            LoginData loginData = db.getData();
            // Only the account, the scanned text, the fixed value "2" and the system language are
            // filled in; every other argument is an empty string.
            ApiConnection.setBilling_Contract("", "",
                    loginData.getAccount_Encode(),
                    "", "", "", "",
                    txtbilling_contract, "2",
                    MyVariable.getSysLanguage(), "",
                    new ApiConnection.OnSetBilling_Contract() {
                        @Override
                        public void onRequestSuccess() {
                            showResultDialog(true, getString(R.string.open_course_success), loginData);
                        }

                        @Override
                        public void onRequestRepeat(String message) {
                            // A repeat, a rejection and a network or server failure all show the
                            // same failure dialog with the message passed back.
                            showResultDialog(false, message, loginData);
                        }

                        @Override
                        public void onRequestFail(String message) {
                            showResultDialog(false, message, loginData);
                        }

                        @Override
                        public void onNetworkOrServerFailed(String message) {
                            showResultDialog(false, message, loginData);
                        }
                    });
        } else {
            // No request is sent, so loginData is null. The failure branch of the dialog never
            // reads it.
            showResultDialog(false, getString(R.string.scanFail), null);
        }
    }

    /**
     * The dialog cannot be canceled, so its single confirm button decides the next step. Success
     * keeps the lock and refreshes services; failure ends the waiting state, clears the lock and
     * finishes the activity.
     */
    private void showResultDialog(final boolean res, String msg, final LoginData loginData){
        String title = getString(R.string.text_success);
        if(!res){
            title = getString(R.string.text_fail);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(R.string.member_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(res) {
                                    IsLock = true;
                                    getContract(loginData);
                                }else {
                                    MyVariable.setCompletingRun();
                                    IsLock = false;
                                    finish();
                                }
                            }
                        }).show();
    }

    // 重新取得會員服務後返回主畫面
    private void getContract(LoginData loginData) {
        // Every outcome of the service request leads to the main screen, so a failed refresh still
        // returns the user there.
        Config config = Config.getInstance(this);
        ApiConnection.get_member_service(loginData.getAccount_Encode(), config,
                new ApiConnection.OnGetMemberServiceListener() {
                    @Override
                    public void onResponse(ArrayList<ExerciseServiceData> array) {
                        SuccessfulContractUpdate();
                    }

                    @Override
                    public void onNoData() {
                        SuccessfulContractUpdate();
                    }

                    @Override
                    public void onFailure() {
                        SuccessfulContractUpdate();
                    }
                });
    }

    // 得到權限後的返回結果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case CameraRequestCode:
                // An empty result array, which Android delivers when the request is interrupted,
                // counts as a denial, so the screen closes instead of running without the camera.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ScanActivity.this.finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onBackPressed() {
        ScanActivity.this.finish();
        super.onBackPressed();
    }

    public void SuccessfulContractUpdate() {
        // Waits 3000 ms before calling GoMain, which waits another 3000 ms, so the main screen
        // opens about six seconds after the service reply.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GoMain();
            }
        }, 3000);
    }

    public void GoMain() {
        // The waiting state is ended now and again inside the delayed task before
        // TopicMenuActivity starts. finish then removes this screen from the back stack.
        MyVariable.setCompletingRun();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MyVariable.setCompletingRun();
                Intent intent = new Intent(ScanActivity.this, TopicMenuActivity.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

}
