// Stand-in for the TOP set-top box's customer/contract SDK (net.tinp.toputil, a host service no registry serves).
// There is no TOP box here, so the answer is always a customer who has bought nothing: no start or end date
// (the app reads an empty end date as expired) and authorisation code 5 (the app reads 5 and 6 as no valid
// subscription). It never grants. The answer comes later, on the main thread, like the box's.
package net.tinp.toputil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CustStatus {

    public static final String STAND_IN_CUST_NO = "0000000000";
    public static final String CODE_NOT_BOUGHT = "5";

    public interface CustCallback {
        void onResult(CustBean custBean, String status);
    }

    public void getCustStatus(Activity activity, final CustCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new CustBean(STAND_IN_CUST_NO, CODE_NOT_BOUGHT, "", "", "", ""), "not purchased");
            }
        });
    }
}
