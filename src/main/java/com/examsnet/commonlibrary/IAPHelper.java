/*
 * Wraps a Play Billing client for in-app products. The constructor builds the client with this
 * object as its purchase listener and starts connecting at once. When setup succeeds, it queries
 * the SKU details of productIds and then runs, in order, the requests queued while not connected;
 * getPurchasedItems is such a request. Results go to the IAPHelperListener: a map of details by
 * SKU, the purchases already owned, and each purchase a billing flow returns. endConnection
 * releases the client.
 */
package com.examsnet.commonlibrary;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Connects to billing, hands the SKU details of productIds and the purchases already made to the
 * listener, and each purchase that a billing flow returns.
 */
public class IAPHelper implements PurchasesUpdatedListener {

    private final Activity activity;
    private final IAPHelperListener listener;
    private final List<String> productIds;
    /**
     * Package-visible, so code in this package can read the client's isReady directly.
     */
    final BillingClient billingClient;
    // Requests made before the connection is set up run once it is.
    private final List<Runnable> pending = new ArrayList<>();

    public IAPHelper(Activity activity, IAPHelperListener listener, List<String> productIds) {
        this.activity = activity;
        this.listener = listener;
        this.productIds = productIds;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other response code nothing runs, and queued requests stay in pending.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    for (Runnable request : pending) {
                        request.run();
                    }
                    // Cleared after the loop, so each queued request runs once per successful
                    // setup.
                    pending.clear();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void whenConnected(Runnable request) {
        // isReady decides between running now and queuing; a queued request runs from
        // onBillingSetupFinished.
        if (billingClient.isReady()) {
            request.run();
        } else {
            pending.add(request);
        }
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A failed query or a null list sends nothing to the listener. Keys are SKU ids, and a
            // duplicate SKU keeps the last details seen.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                HashMap<String, SkuDetails> skuDetails = new HashMap<>();
                for (SkuDetails details : skuDetailsList) {
                    skuDetails.put(details.getSku(), details);
                }
                listener.onSkuListResponse(skuDetails);
            }
        });
    }

    public void getPurchasedItems() {
        // queryPurchases returns synchronously, so when connected the listener gets the list
        // inside this call.
        whenConnected(() -> listener.onPurchasehistoryResponse(
                billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()));
    }

    public void launchBillingFLow(SkuDetails skuDetails) {
        // Expects details from onSkuListResponse; the outcome comes later through
        // onPurchasesUpdated, not as a return value.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancellations and errors pass nothing on; with OK, each purchase is handed on
        // separately, in list order.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                listener.onPurchaseCompleted(purchase);
            }
        }
    }

    public void endConnection() {
        billingClient.endConnection();
    }
}
