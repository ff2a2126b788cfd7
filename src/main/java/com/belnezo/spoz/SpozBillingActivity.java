package com.belnezo.spoz;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.library.CommonBilling;
import com.belnezo.spoz.view.ScanActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play subscription page for the course: 1, 6 or 12 months (skus goodValueID + "1", "6"
 * and "c", the endings MyVariable.getContractTime reads), or a contract QR code. A purchase only
 * counts once Google Play reports it purchased; it is then checked and recorded through
 * updateGoogleContract, like the other Play purchases.
 */
public class SpozBillingActivity extends BaseActivity {
    TextView buyOne;
    TextView buySix;
    TextView buyTwelve;
    TextView QRCode;

    private final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    private boolean lock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spoz_billing);
        ButterKnife.bind(this);
        setPageName(pageName.OnlineBuyActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        getBilling(getSkus());
        buyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(getSkus().get(0));
            }
        });
        buySix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(getSkus().get(1));
            }
        });
        buyTwelve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(getSkus().get(2));
            }
        });
    }

    private ArrayList<String> getSkus() {
        String topic = getString(R.string.goodValueID);
        ArrayList<String> skus = new ArrayList<>();
        skus.add(topic + "1");
        skus.add(topic + "6");
        skus.add(topic + "c");
        return skus;
    }

    /**
     * QR code: the contract is opened by scanning its code instead.
     */
    public void onViewClicked(View view) {
        startActivity(new Intent(this, ScanActivity.class));
        finish();
    }

    /**
     * Shows the prices Google Play gives for the three skus.
     */
    @Override
    public void getLoadAllSKUs(List<SkuDetails> skuDetails) {
        for (SkuDetails details : skuDetails) {
            putSkuDetails(details);
        }
    }

    private void putSkuDetails(SkuDetails details) {
        for (int i = skuDetailsList.size() - 1; i >= 0; i--) {
            if (skuDetailsList.get(i).getSku().equals(details.getSku()))
                skuDetailsList.remove(i);
        }
        skuDetailsList.add(details);
        TextView tv = getSkuButton(details.getSku());
        if (tv != null)
            tv.setText(details.getTitle() + "  " + details.getPrice());
    }

    private TextView getSkuButton(String sku) {
        ArrayList<String> skus = getSkus();
        if (sku.equals(skus.get(0)))
            return buyOne;
        if (sku.equals(skus.get(1)))
            return buySix;
        if (sku.equals(skus.get(2)))
            return buyTwelve;
        return null;
    }

    /**
     * Asks Google Play for the sku when its details are not known yet, then opens the purchase
     * flow. Without a connected billing client nothing can be bought.
     */
    private void buy(final String sku) {
        final BillingClient billingClient = CommonBilling.billingClient;
        if (billingClient == null || !billingClient.isReady()) {
            Toast.makeText(this, R.string.please_connect_to_the_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        for (SkuDetails details : skuDetailsList) {
            if (details.getSku().equals(sku)) {
                launch(billingClient, details);
                return;
            }
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull final BillingResult billingResult, @Nullable final List<SkuDetails> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || list == null || list.isEmpty()) {
                            Toast.makeText(SpozBillingActivity.this, R.string.text_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        putSkuDetails(list.get(0));
                        launch(billingClient, list.get(0));
                    }
                });
            }
        });
    }

    private void launch(BillingClient billingClient, SkuDetails details) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * Result of the purchase flow. Only purchases in the PURCHASED state go on to the check;
     * cancelled, failed and pending ones leave the course closed.
     */
    @Override
    public void getBillingSuccessMessage(List<Purchase> purchases, BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Toast.makeText(this, R.string.text_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The Google account arrives in setUpdateAccount, which sends the purchases on.
                setTestGoogleToken();
                return;
            }
        }
    }

    /**
     * As in TopicMenuActivity: the contract is updated once, when the account is known.
     */
    @Override
    public void setUpdateAccount(Account account) {
        if (lock) return;
        if (account == null) {
            IsNeedUpdateToken = true;
        } else {
            lock = true;
            updateGoogleContract();
        }
    }

    @Override
    public void setBackPageClick() {
        finish();
    }
}
