/*
 * Robolectric tests of the no-ads purchase on MainActivity. They cover billing queries at start,
 * the no_ads menu item online and offline, and refusal of purchases that fail the signature check.
 * They also cover a stored purchase key three days old against one twelve days old, the offline
 * dialog, the ad layout and billing shutdown. The IAP_SAVED_SETTING preferences are read and
 * written directly through KIAP_KYE, KIAP_DATE and IAP_LOCK_PURCHASE. The BillingClient here
 * exposes PURCHASES and launchedSku, which TestHelper.start resets before each activity.
 */
package com.examsnet.commonlibrary;

import static com.melvania.english.TestHelper.idle;
import static com.melvania.english.TestHelper.setOnline;
import static com.melvania.english.TestHelper.start;
import static com.melvania.english.TestHelper.tapTopic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.melvania.english.MainActivity;
import com.melvania.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("IAP_SAVED_SETTING", Context.MODE_PRIVATE);
    }

    /** The prefs a purchase made daysAgo would have left. */
    private static void storeKey(Context context, int daysAgo) {
        // Writes the date in the dd/MM/yyyy HH:mm:ss pattern that MHelper.dateDifference parses.
        // The extra minute keeps the parsed age at or above daysAgo whole days: for 3, the date is
        // 3 days and 60 seconds back, which truncates to 3. commit is synchronous, so the next
        // read sees the values.
        prefs(context).edit().putBoolean("KIAP_KYE", true).putString("KIAP_DATE", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L - 60_000))).commit();
    }

    private static boolean adShown(MainActivity activity) {
        return activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE;
    }

    private static int bottomMargin(MainActivity activity) {
        // The tests expect this bottom margin to be 50dp with ads and 0 without.
        return ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.listlayout).getLayoutParams()).bottomMargin;
    }

    @Test
    public void onlineStartQueriesBillingAndNoAdsLaunchesAFlowThatBuysNothing() {
        MainActivity activity = start();
        // One SkuDetails per product id shows that the query made at setup reached the listener.
        assertTrue(adShown(activity));
        assertEquals(activity.productIds.size(), activity.skuDetails.size());
        assertEquals("nc_noads", activity.skuDetails.get("nc_noads").getSku());

        shadowOf(activity).clickMenuItem(R.id.no_ads);
        // Idling the main looper lets posted billing work finish before launchedSku is checked.
        idle();
        assertEquals("nc_noads", BillingClient.launchedSku);
        // Launching a flow alone stores no key; a key needs a returned purchase.
        assertFalse(prefs(activity).contains("KIAP_KYE"));
    }

    @Test
    public void offlineNoAdsSaysSoAndOnlineTheFirstTapQueriesAndTheNextBuys() {
        setOnline(false);
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.no_ads);
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
        // Offline, the menu tap ends at the toast and no IAPHelper is created.
        assertNull(activity.iapHelper);

        setOnline(true);
        shadowOf(activity).clickMenuItem(R.id.no_ads);
        idle();
        // The first online tap creates the helper and its query, but no flow launches yet; only
        // the second tap launches one.
        assertNull(BillingClient.launchedSku);
        shadowOf(activity).clickMenuItem(R.id.no_ads);
        assertEquals("nc_noads", BillingClient.launchedSku);
    }

    @Test
    public void anUnverifiedPurchaseIsRefusedAndClearsAStoredKey() throws Exception {
        MainActivity activity = start();
        // A purchase whose signature does not verify against the app's key.
        BillingClient.PURCHASES.add(new Purchase("{\"productId\":\"nc_noads\",\"purchaseState\":1,\"purchaseTime\":1}", "c2ln"));
        storeKey(activity, 0);
        activity.disableAds();

        shadowOf(activity).clickMenuItem(R.id.no_ads);
        idle();
        // Through the menu, the failed check only shows a toast; the stored key and the hidden ads
        // stay as they were.
        assertEquals("Purchase verification failed", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs(activity).getBoolean("KIAP_KYE", false));
        assertFalse(adShown(activity));

        // Asking for purchases directly is what clears the key and turns ads back on after a
        // failed verification.
        activity.iapHelper.getPurchasedItems();
        assertFalse(prefs(activity).contains("KIAP_KYE"));
        assertTrue(adShown(activity));
    }

    @Test
    public void securityAcceptsOnlyTheRightKeyDataAndSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit pair per run, signed with SHA1withRSA and its public half Base64 X.509
        // encoded, as verifyPurchase expects.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        String data = "{\"productId\":\"nc_noads\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Each false case changes one input: altered data, a key from another pair, an empty key,
        // an empty signature, and text that is not a Base64 key.
        assertFalse(Security.verifyPurchase(key, data.replace('n', 'm'), signature));
        String otherKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT);
        assertFalse(Security.verifyPurchase(otherKey, data, signature));
        assertFalse(Security.verifyPurchase("", data, signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
        assertFalse(Security.verifyPurchase("not a key", data, signature));
    }

    @Test
    public void aStoredKeyIsCheckedInsideTenDaysAndLockedAfter() {
        MainActivity activity = start();
        storeKey(activity, 3);
        Menu menu = new PopupMenu(activity, null).getMenu();
        // With a key three days old, the no_ads item is hidden from the menu.
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.no_ads).isVisible());

        setOnline(false);
        // Offline, a stored key still opens the test (frameLayout hidden) and is kept, since it
        // cannot be checked.
        tapTopic(activity, 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertTrue(prefs(activity).getBoolean("KIAP_KYE", false));
        activity.onBackPressed();

        setOnline(true);
        activity.disableAds();
        // Online, the tap checks purchases; the store holds none, so the key is removed and ads
        // return.
        tapTopic(activity, 0, 0);
        idle();
        assertFalse("the store holds no purchase", prefs(activity).contains("KIAP_KYE"));
        assertTrue(adShown(activity));
        activity.onBackPressed();

        // At twelve days old the tap sets IAP_LOCK_PURCHASE, and a new activity then starts with
        // ads hidden and a margin of 0.
        storeKey(activity, 12);
        tapTopic(activity, 0, 0);
        assertTrue(prefs(activity).getBoolean("IAP_LOCK_PURCHASE", false));

        MainActivity restarted = start();
        assertFalse(adShown(restarted));
        assertEquals(0, bottomMargin(restarted));
    }

    @Test
    public void offlineWithoutAKeyATapShowsTheOfflineDialogWhoseOkTurnsAdsOn() {
        setOnline(false);
        MainActivity activity = start();
        activity.disableAds();
        // Offline without a key, the tap shows the offline dialog, keeps the list visible and
        // loads no test JSON; the dialog's OK button turns ads on.
        tapTopic(activity, 0, 0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_offline_support),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertTrue(KConstants.JSON_DATA_MAP.isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(adShown(activity));
    }

    @Test
    public void adsSetTheMarginAndThePlaceholderAndDestroyEndsBilling() {
        MainActivity activity = start();
        activity.enableAds();
        // 50dp in pixels from the display density, with a delta of 1 for rounding; at density 2.0
        // that is 100.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), bottomMargin(activity), 1);
        assertTrue(adShown(activity));
        activity.disableAds();
        assertEquals(0, bottomMargin(activity));
        assertFalse(adShown(activity));

        assertNotNull(activity.iapHelper);
        assertTrue(activity.iapHelper.billingClient.isReady());
        // onDestroy must end billing, so the client reports not ready afterwards.
        activity.onDestroy();
        assertFalse(activity.iapHelper.billingClient.isReady());
    }
}
