/*
 * Runs at launch to bring the customer's billing status, fetched through CustStatus, in line with
 * contract records held locally in SpozContractDB and on the server reached through ApiConnection.
 * getTOPService picks a branch from the status code. Codes 5 and 6 check the local contract table,
 * then either send a short one-day contract or go through setCheckLocalContract. Any other code
 * compares the server's member services against the status end date. Contracts are written by
 * setBilling_Contract calls whose success re-reads member services through getMemberService. Most
 * branches finish in gotoMain, which opens TopicMenuActivity after a one-second delay, and failed
 * writes show a dialog whose buttons both lead there.
 */
package com.belnezo.spoz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

import net.tinp.toputil.CustBean;
import net.tinp.toputil.CustStatus;

public class SPOZBillingTOPActivity extends BaseActivity {



    /**
     * Holds the progress log; setDebugText writes to it only when MyVariable.deBugMode is set,
     * otherwise it keeps the layout's own text.
     */
    @BindView(R.id.loading_text)
    TextView debugText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        // Binding has to happen before getTOPService below, because its callbacks write to
        // debugText through setDebugText.
        ButterKnife.bind(this);
        setPageName(pageName.LogoActivity);

        CanGoBackPage = true;


        getTOPService();


    }

    @Override
    protected void initParam() {
    }

    // Creates a one-day contract from the day before yesterday to yesterday
    private void setDeleteContract(String userId){

        String startDate = MyVariable.GetBeforeYesterdayDate();
        String endDate = MyVariable.GetPreDate();

        // This partner value is sent to the server as returned, and the same value is used to
        // re-read member services after a successful write.
        String customerEmail = MyVariable.getCompanyPartners(userId);


        String cnt = "";
        String custEmail = "";
        // Package, contract number and the empty fields match those sent by getUpdateContract and
        // getNewContract; only the dates and the fixed length of one differ.
        String contractNo = "3";
        String contractLength = "1";

        String pkgNo = "pack9041";

        ApiConnection.setBilling_Contract(
                startDate,
                endDate,
                customerEmail,
                pkgNo,
                cnt,
                custEmail,
                contractLength,
                custEmail,
                contractNo,
                MyVariable.getSysLanguage(),
                "", new ApiConnection.OnSetBilling_Contract() {
                    @Override
                    public void onRequestSuccess() {

                        // Success re-reads the member services, and that call then leads to
                        // gotoMain.
                        setDebugText("合約在點睛雲端建置成功");
                        getMemberService(customerEmail);
                    }

                    // Repeat, rejection and network failure are all handled the same way: the
                    // reason is logged and the failure dialog is shown.
                    @Override
                    public void onRequestRepeat(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }

                    @Override
                    public void onRequestFail(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }

                    @Override
                    public void onNetworkOrServerFailed(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }
                });

    }

    public void getTOPService(){



          // The status lookup is asynchronous, so every later step runs inside onResult.
          CustStatus custStatus = new CustStatus();
          custStatus.getCustStatus(this, new CustStatus.CustCallback() {
              @Override
              public void onResult(CustBean custBean, String errorMessage) {



                  // A null bean skips all contract work and goes straight to the main page;
                  // errorMessage is not read on either branch.
                  if (custBean != null) {

                      String tel = "";
                      tel = custBean.getTel();

                      String userId = custBean.getUserId();


                      String edate = custBean.getEdate();
                      String sdate = custBean.getSdate();

                      setDebugText("========================================");
                      setDebugText("UserName：" + tel);
                      setDebugText("UserId：" + userId);

                      setDebugText("Edate：" + custBean.getEdate());
                      setDebugText("Sdate：" + custBean.getSdate());
                      setDebugText("========================================");


                      // Stays false unless the code is 5 or 6; the code 7 branch only assigns
                      // false again, so 7 and every other code take the server-side check in
                      // setCheckAPI9_16.
                      boolean isExpire = false;

                      // Codes 5 and 6 go through the local contract check
                      int code = Integer.parseInt(custBean.getCode());
                      if (code == 5 || code == 6) {
                          isExpire = true;
                      } else if (code == 7) {
                          isExpire = false;
                      }

                      if (isExpire) {

                          // Also sends the health passport post as a side effect, before the local
                          // lookup is made.
                          boolean inContract = getNowInContract(userId, edate);
                          if (inContract) {

                              // buildCheck runs on the local contract table before the one-day
                              // contract is sent, and the helper is closed right after.
                              SpozContractDB spozContractDB = new SpozContractDB(SPOZBillingTOPActivity.this);
                              spozContractDB.buildCheck();
                              spozContractDB.close();

                              setDeleteContract(userId);
                          } else {
                              // inContract is always false at this point, so setCheckLocalContract
                              // takes its conversion branch, never its early gotoMain.
                              setCheckLocalContract(inContract, custBean);
                          }

                      } else {
                          String customerEmail = MyVariable.getCompanyPartners(userId);

                          setCheckAPI9_16(sdate, edate, customerEmail);
                      }
                  }else{
                      gotoMain();
                  }



              }
          });


    }

    /**
     * Asks the server for member services and, unless one already starts on the status end date,
     * writes an updated contract from sdate to edate.
     */
    private void setCheckAPI9_16(String sdate, String edate, String customerEmail){

        ApiConnection.get_member_service(customerEmail, Config.getInstance(this), new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceDataList) {

                setDebugText("SPOZ合約紀錄成功");
                boolean disVaild = false;

                // Skip when a contract already starts on the end date
                if (exerciseServiceDataList.size() > 0) {
                    for (ExerciseServiceData exerciseServiceData :
                            exerciseServiceDataList) {

                        // Each slash in edate becomes a dash before this exact string comparison
                        // against the service's enable date.
                        if (exerciseServiceData.getEnable_date_YYYYMMDD().contentEquals(edate.replace("/", "-"))) {
                            gotoMain();
                            disVaild = true;
                            break;
                        }

                    }


                // This check sits inside the size test, so an empty list from onResponse triggers
                // neither a contract update nor gotoMain.
                if (!disVaild) {

                    // The length comes from the raw status dates, and the partner value is
                    // encrypted only here, for the write.
                    String conLength = MyVariable.getTOPContractLength(sdate, edate);
                    getUpdateContract(sdate, edate, ApiEncrypt.encryptData(customerEmail), conLength);
                }

            }

         }

            // No data or a failed request skips the update and goes to the main page.
            @Override
            public void onNoData() {

                gotoMain();
            }

            @Override
            public void onFailure() {
                gotoMain();
            }
        });


    }




    /**
     * LocalInContract true goes straight to the main page; otherwise expiry of the status end date
     * decides between writing a new contract and updating one.
     */
    public void setCheckLocalContract(boolean LocalInContract, CustBean custBean) {
        if (LocalInContract) {
            setDebugText("資料庫有還在合約中");
            gotoMain();
        } else {

            String beforeEdate = custBean.getEdate();
            String beforeSdate = custBean.getSdate();
            String userId = custBean.getUserId();

            // Both dates are converted for setContract, while the expired branch below sends the
            // raw status dates instead.
            String startDate = MyVariable.getTOPDayConversion(beforeSdate);
            String endDate = MyVariable.getTOPDayConversion(beforeEdate);

            // Expiry is judged from the raw end date, not the converted one.
            boolean isExpire = MyVariable.getTOPIsExpire(beforeEdate);


            if (!isExpire) {

                // An empty converted date means no contract can be written, so the method leaves
                // for the main page instead.
                if (startDate.contentEquals("") || endDate.contentEquals("")) {
                    gotoMain();

                    return;
                }

                setDebugText("寫入合約");

                setContract(startDate, endDate, userId);
            } else {

                String customerEmail = MyVariable.getCompanyPartners(userId);
                // As in setCheckAPI9_16, the length is derived from the raw start and end dates.
                String ctrLength = MyVariable.getTOPContractLength(beforeSdate, beforeEdate);
                getUpdateContract(beforeSdate, beforeEdate, ApiEncrypt.encryptData(customerEmail), ctrLength);

            }
        }
    }

    /**
     * Returns true only when the first unfinished local contract for this partner starts on edate
     * after conversion by getTOPDayConversion_YYYY_MM_DD; an empty result or any other date gives
     * false.
     */
    private boolean getNowInContract(String userId, final String edate) {


        // Runs first and does not affect the returned value.
        setCallIdeabusHealthPassport();

        String customerEmail = MyVariable.getCompanyPartners(userId);

        boolean isInContract = false;

        SpozContractDB spozContractDB = new SpozContractDB(SPOZBillingTOPActivity.this);
        // Rows are looked up by the encrypted partner value, the same form setContract and
        // getUpdateContract send to the server.
        ArrayList<ExerciseServiceData> undeadlineItems = spozContractDB.getUnDeadlineItem(ApiEncrypt.encryptData(customerEmail));
        spozContractDB.close();

        if (undeadlineItems.size() > 0) {

            // Only the first item is compared; any later items are ignored.
            ExerciseServiceData exerciseServiceData = undeadlineItems.get(0);

            if (exerciseServiceData.getEnable_date_YYYYMMDD().contentEquals(MyVariable.getTOPDayConversion_YYYY_MM_DD(edate))) {


                setDebugText("資料庫讀取到的開始合約：" + exerciseServiceData.getEnable_date_YYYYMMDD());
                setDebugText("資料庫讀取到的結束合約：" + exerciseServiceData.getDeadline_date_YYYYMMDD());




                isInContract = true;
            }
        }

        return isInContract;
    }

    /**
     * Posts the decoded community id of the stored login with no listener; when no login is
     * stored, nothing is sent.
     */
    private void setCallIdeabusHealthPassport() {

        LoginDataDB loginDataDB = new LoginDataDB(SPOZBillingTOPActivity.this);
        LoginData loginData = loginDataDB.getData();

        if (loginData != null) {

            ApiConnection.healthPost(loginData.getCommunityId_Decode(), null);
        }
    }


    /**
     * The one-second delay leaves the last debug line on screen before TopicMenuActivity opens,
     * and finish removes this screen from the back stack.
     */
    public void gotoMain(){

        setDebugText("準備前往主頁面");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(SPOZBillingTOPActivity.this, TopicMenuActivity.class);
                startActivity(intent);
                finish();
            }
        },1000);
    }

    /**
     * Writes a new contract only when the server lists no member services for this partner; an
     * existing service or a failed query goes to the main page instead.
     */
    public void setContract(String startDate, String endDate, String userId) {


        String customerEmail = MyVariable.getCompanyPartners(userId);

        if (MyVariable.deBugMode)
            Log.d("custBean", "email:" + ApiEncrypt.encryptData(customerEmail));

        Config config = Config.getInstance(this);
        // Computed once here and captured by the callbacks below, so the empty-list and no-data
        // branches send the same length.
        String contractLength = MyVariable.getTOPContractLength(startDate, endDate);

        setDebugText("客邊：" + userId);
        setDebugText("合約起始：" + startDate);
        setDebugText("合約結束：" + endDate);


        ApiConnection.get_member_service(ApiEncrypt.encryptData(customerEmail), config, new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceDataList) {
                if (MyVariable.deBugMode)
                    Log.d("custBean", "exercise service count:" + exerciseServiceDataList.size());




                if (exerciseServiceDataList.size() > 0) {

                    setDebugText("檢查點睛雲端資料有合約");
                    gotoMain();
                } else {

                    setDebugText("檢查點睛雲端資料沒有合約，需要在點睛建置合約");
                    getNewContract(startDate, endDate, ApiEncrypt.encryptData(customerEmail), contractLength);

                }
            }

            @Override
            public void onNoData() {
                // No data is treated the same as an empty list.
                getNewContract(startDate, endDate, ApiEncrypt.encryptData(customerEmail), contractLength);
            }

            @Override
            public void onFailure() {
                gotoMain();
            }
        });


    }

    /**
     * Sends sdate and edate as given; customerEmail must already be encrypted, since it goes
     * unchanged to both the write and the follow-up getMemberService.
     */
    private void getUpdateContract(String sdate, String edate, String customerEmail, String contractLength) {


        ApiConnection.setBilling_Contract(
                sdate,
                edate,
                customerEmail,
                "pack9041",
                "",
                "",
                contractLength,
                "",
                "3",
                MyVariable.getSysLanguage(),
                "",
                new ApiConnection.OnSetBilling_Contract() {
                    @Override
                    public void onRequestSuccess() {
                        setDebugText("合約在點睛雲端建置成功");

                        getMemberService(customerEmail);
                    }

                    @Override
                    public void onRequestRepeat(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }

                    @Override
                    public void onRequestFail(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }

                    @Override
                    public void onNetworkOrServerFailed(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }
                }
        );
    }

    /**
     * Same request values and outcome handling as getUpdateContract; it is reached from
     * setContract when the server holds no member services.
     */
    private void getNewContract(String startDate, String endDate, String customerEmail, String contractLength) {

        ApiConnection.setBilling_Contract(
                startDate,
                endDate,
                customerEmail,
                "pack9041",
                "",
                "",
                contractLength,
                "",
                "3",
                MyVariable.getSysLanguage(),
                "",
                new ApiConnection.OnSetBilling_Contract() {
                    @Override
                    public void onRequestSuccess() {
                        setDebugText("合約在點睛雲端建置成功");

                        getMemberService(customerEmail);
                    }

                    @Override
                    public void onRequestRepeat(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }

                    @Override
                    public void onRequestFail(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }

                    @Override
                    public void onNetworkOrServerFailed(String msg) {
                        setDebugText("合約在點睛雲端建置失敗，原因：" + msg);
                        showFailMessage(msg);
                    }
                }
        );
    }

    /**
     * Re-reads member services after a successful write; every outcome, including no data and
     * failure, ends in gotoMain, and the returned list is not used.
     */
    public void getMemberService(String customerEmail) {

        ApiConnection.get_member_service(customerEmail, Config.getInstance(this), new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceDataList) {
                setDebugText("SPOZ合約紀錄成功");
                gotoMain();
            }

            @Override
            public void onNoData() {
                gotoMain();
            }

            @Override
            public void onFailure() {
                gotoMain();
            }
        });
    }

    /**
     * Both dialog buttons call gotoMain, so whichever one is pressed the flow still reaches the
     * main page.
     */
    public void showFailMessage(String msg) {

        MyAlert.showTOPServiceOpened(SPOZBillingTOPActivity.this, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                gotoMain();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                gotoMain();
            }
        });
    }

    /**
     * Appends str as a new line to the current text; the text is never cleared, so each call adds
     * to what earlier steps wrote.
     */
    public void setDebugText(String str){

        if (!MyVariable.deBugMode)
            return;

        String result = debugText.getText() + "\n" + str;
        debugText.setText(result);
    }

}
