package com.examsnet.commonlibrary;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;

/**
 * What IAPHelper hands back: the SKU details by SKU, each purchase a billing flow returns, and the
 * purchases already made.
 */
public interface IAPHelperListener {

    void onSkuListResponse(HashMap<String, SkuDetails> skuDetails);

    void onPurchaseCompleted(Purchase purchase);

    void onPurchasehistoryResponse(List<Purchase> purchases);
}
