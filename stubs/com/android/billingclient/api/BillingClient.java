// Stand-in for the billing library (3.0 names), which no registry here serves: only the members this app calls.
// It answers unpaid: the store holds no purchase unless a test's own call adds one to PURCHASES,
// and a launched flow buys nothing else.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    /** The purchases the store holds: none, unless a test adds one. */
    public static final List<Purchase> PURCHASES = new ArrayList<>();

    /** The SKU of the last billing flow launched. */
    public static String launchedSku;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the library, which binds to the Play billing service, this stub marks itself ready
     * and posts OK on the main looper, and it never calls onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult result() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready ? new ArrayList<>(PURCHASES) : null);
    }

    /**
     * This stub builds each detail from the requested SKU id and type alone, with no price or
     * store lookup.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(), ready ? details : null));
    }

    /**
     * The library opens the Play purchase screen, but this stub shows nothing; it reports OK with
     * the PURCHASES entries matching the SKU, or USER_CANCELED when none match.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedSku = params.getSkuDetails().getSku();
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : PURCHASES) {
            if (purchase.getSku().equals(launchedSku)) {
                bought.add(purchase);
            }
        }
        BillingResult flowResult = new BillingResult(bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        handler.post(() -> listener.onPurchasesUpdated(flowResult, bought.isEmpty() ? null : bought));
        return result();
    }
}
