/*
 * Drives the main screen of an English practice-test app. It builds a static catalogue of test
 * groups once, shows it in an expandable list, and swaps the list for a WebView quiz when a test
 * entry is tapped; Back restores the list. Ads follow purchase state kept in the
 * "IAP_SAVED_SETTING" preferences: KIAP_KYE marks a verified "nc_noads" purchase, KIAP_DATE holds
 * its time and IAP_LOCK_PURCHASE marks the locked state. IAPHelper is created only when needed and
 * reports back through the IAPHelperListener callbacks, which check purchases against the native
 * key and then call disableAds or enableAds and update the stored keys. validateBeforeProceed
 * decides, from that stored state and network availability, whether a tapped test may open.
 */
package com.melvania.english;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import com.examsnet.commonlibrary.CustomAdapter;
import com.examsnet.commonlibrary.IAPHelper;
import com.examsnet.commonlibrary.IAPHelperListener;
import com.examsnet.commonlibrary.KConstants;
import com.examsnet.commonlibrary.KConstants.Group;
import com.examsnet.commonlibrary.KConstants.Topic;
import com.examsnet.commonlibrary.MHelper;
import com.examsnet.commonlibrary.Security;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements IAPHelperListener 
{

    /**
     * Loads the native library so the native methods declared below (getPBkey, boolmethod,
     * getPacker) can bind; onCreate calls two of them, so a missing library fails when the class
     * is first initialised, before onCreate runs.
     */
    static 
    {
        System.loadLibrary("native-lib");
    }

    /**
     * Maps each product id to its SkuDetails and is replaced whole by onSkuListResponse; the "No
     * ads" menu action launches a purchase only once this map is non-empty.
     */
    public HashMap<String, SkuDetails> skuDetails = new HashMap<>();

    public ExpandableListView groupItemList;

    /**
     * The two product ids handed to every IAPHelper created here; only "nc_noads" is ever checked
     * or offered for purchase by this class.
     */
    public List<String> productIds = Arrays.asList("nc_ring", "nc_noads");

    /**
     * When true, the purchase and navigation branches write trace lines to Log.e under the class's
     * simple name held in tag.
     */
    public boolean debug = false;
    public String tag = MainActivity.class.getSimpleName();
    /**
     * Assigned in onCreate and again in onCreateOptionsMenu; validateBeforeProceed,
     * updateIAPKeyInPrefs and clearIAPKeys read it without a null check, so they depend on
     * onCreate having run first.
     */
    public SharedPreferences prefs;

    /**
     * The visibility of frameLayout tells which screen is showing: onChildClick sets it to GONE
     * when a quiz opens, so GONE here means Back was pressed inside a quiz, and any other state
     * finishes the activity.
     */
    public void onBackPressed() 
    {
        if(findViewById(R.id.frameLayout).getVisibility() == View.GONE)
        {
            // BACK BUTTON COMMING FROM QUIZ SCREEN
            WebView myWebView = findViewById(R.id.webview);
            // evaluateJavascript exists only from API 19 (KITKAT), so older WebViews run the same
            // saveTestData() call through a javascript: URL; either way the page is asked to save
            // before the WebView is hidden below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
            {
                myWebView.evaluateJavascript("saveTestData();",null);
            }
            else
            {
                myWebView.loadUrl("javascript:saveTestData();");
            }
            // Reverses what onChildClick did: the list comes back, the WebView and progress bar
            // are hidden, and the toolbar title goes from the test title back to the app name.
            findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.webview).setVisibility(View.GONE);
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.appTitle)).setText(R.string.app_name);
        }
        else
        {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the purchase branches below, because disableAds and
        // enableAds change the bottom margin of listlayout through findViewById.
        setContentView(R.layout.activity_main);

        // Both flags are switched on at every create; the purchase checks below change
        // KConstants.enableAllAds, not these two.
        KConstants.showads = true;
        KConstants.showInAds = true;

        KConstants.packer = getPacker().toCharArray();

        Context context = getApplicationContext();
        try
        {
            Signature[] signature;
            // From Android P (API 28) signer data comes from SigningInfo: with several signers the
            // current APK signers are used, otherwise the signing certificate history; older
            // releases use the GET_SIGNATURES array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                signature = signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
            }
            else
            {
                signature = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES).signatures;
            }
            // Only the first entry's hashCode goes to the native boolmethod, and its result is
            // stored in KConstants.myapp; if the package cannot be found, the catch sets myapp to
            // false instead.
            KConstants.myapp = boolmethod(signature[0].hashCode()*1);
        }
        catch(PackageManager.NameNotFoundException e) {KConstants.myapp = false;}


        // GROUP_ITEMS is static and outlives a recreated activity within the process, so filling
        // it only while it is empty keeps a second onCreate from appending every group again; the
        // scoring flags are set only alongside that first fill.
        if(KConstants.GROUP_ITEMS.size() < 1) 
        {
            KConstants.realscore = false;
            KConstants.positive = 1;
            KConstants.negative = 0;


            // A fresh list is created after each Group is added, so the topics added next go into
            // a new list rather than into the one just handed to the previous group.
            ArrayList<Topic> inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Antonyms Practice Test 1", "ant1", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 2", "ant2", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 3", "ant3", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 4", "ant4", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 5", "ant5", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 6", "ant6", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 7", "ant7", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 8", "ant8", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 9", "ant9", "", ""));
            inArrayList.add(new Topic("Antonyms Practice Test 10", "ant10", "", ""));

            inArrayList.add(new Topic("Antonyms Practice Test 11","ant11","",""));
            KConstants.GROUP_ITEMS.add(new Group("Antonyms Practice Tests", inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Synonyms Practice Test 1", "syn1", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 2", "syn2", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 3", "syn3", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 4", "syn4", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 5", "syn5", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 6", "syn6", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 7", "syn7", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 8", "syn8", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 9", "syn9", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 10", "syn10", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 11","syn11", "", ""));
            inArrayList.add(new Topic("Synonyms Practice Test 12","syn12","",""));
            inArrayList.add(new Topic("Synonyms Practice Test 13","syn13","",""));
            inArrayList.add(new Topic("Synonyms Practice Test 14","syn14","",""));
            inArrayList.add(new Topic("Synonyms Practice Test 15","syn15","",""));

            inArrayList.add(new Topic("Synonyms Practice Test 16","syn16","",""));
            KConstants.GROUP_ITEMS.add(new Group("Synonyms Practice Tests", inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Spelling Check Practice Test 1","spellcheck1","",""));
            inArrayList.add(new Topic("Spelling Check Practice Test 2","spellcheck2","",""));
            inArrayList.add(new Topic("Spelling Check Practice Test 3","spellcheck3","",""));
            inArrayList.add(new Topic("Spelling Check Practice Test 4","spellcheck4","",""));
            inArrayList.add(new Topic("Spelling Check Practice Test 5","spellcheck5","",""));
            inArrayList.add(new Topic("Spelling Check Practice Test 6","spellcheck6","",""));
            inArrayList.add(new Topic("Spelling Check Practice Test 7","spellcheck7","",""));
            KConstants.GROUP_ITEMS.add(new Group("Spelling Check Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Spotting Errors Practice Test 1","spterr1","",""));
            inArrayList.add(new Topic("Spotting Errors Practice Test 2","spterr2","",""));
            inArrayList.add(new Topic("Spotting Errors Practice Test 3","spterr3","",""));
            inArrayList.add(new Topic("Spotting Errors Practice Test 4","spterr4","",""));
            inArrayList.add(new Topic("Spotting Errors Practice Test 5","spterr5","",""));
            KConstants.GROUP_ITEMS.add(new Group("Spotting Errors Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("One word Substitutes Practice Test 1","oneworsub1","",""));
            inArrayList.add(new Topic("One word Substitutes Practice Test 2","oneworsub2","",""));
            inArrayList.add(new Topic("One word Substitutes Practice Test 3","oneworsub3","",""));
            inArrayList.add(new Topic("One word Substitutes Practice Test 4","oneworsub4","",""));
            inArrayList.add(new Topic("One word Substitutes Practice Test 5","oneworsub5","",""));
            inArrayList.add(new Topic("One word Substitutes Practice Test 6","oneworsub6","",""));
            KConstants.GROUP_ITEMS.add(new Group("One word Substitutes Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Selecting Words Practice Test 1","selectwords1","",""));
            inArrayList.add(new Topic("Selecting Words Practice Test 2","selectwords2","",""));
            KConstants.GROUP_ITEMS.add(new Group("Selecting Words Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Sentence Correction Practice Test 1","sentcorrect1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Sentence Correction Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Idioms and Phrases Practice Test 1","idoms1","",""));
            inArrayList.add(new Topic("Idioms and Phrases Practice Test 2","idoms2","",""));
            KConstants.GROUP_ITEMS.add(new Group("Idioms and Phrases Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Sentence Improvement Practice Test 1","sentimprov1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Sentence Improvement Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();


            inArrayList.add(new Topic("Grammar Practice Test 1","grammer1","",""));
            inArrayList.add(new Topic("Grammar Practice Test 2","grammer2","",""));
            inArrayList.add(new Topic("Grammar Practice Test 3","grammer3","",""));
            inArrayList.add(new Topic("Grammar Practice Test 4","grammer4","",""));
            KConstants.GROUP_ITEMS.add(new Group("Grammar Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Common Error Detection Practice Test 1","commonerror1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Common Error Detection Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Sentence Completion Practice Test 1","sentcomplet1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Sentence Completion Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Direct and Indirect Speech Practice Test 1","directindirect1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Direct and Indirect Speech Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Ordering Words Practice Test 1","orderingwords1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Ordering Words Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();


            inArrayList.add(new Topic("Ordering Sentences Practice Test 1","ordersentence1","",""));
            inArrayList.add(new Topic("Ordering Sentences Practice Test 2","ordersentence2","",""));
            inArrayList.add(new Topic("Ordering Sentences Practice Test 3","ordersentence3","",""));
            KConstants.GROUP_ITEMS.add(new Group("Ordering Sentences Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Verbal Analogies Practice Test 1","verbal1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Verbal Analogies Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Sentence Formation Practice Test 1","sentformation1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Sentence Formation Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Completing Statements Practice Test 1","compstatement1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Completing Statements Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("Change of Speech Practice Test 1","changeofspeech1","",""));
            KConstants.GROUP_ITEMS.add(new Group("Change of Speech Practice Tests",inArrayList));
            inArrayList = new ArrayList<>();

            // Entries in the last two groups carry market: and https: strings where the test
            // entries carry short test names; onChildClick sends any name that
            // MHelper.checkFileNameIsURL accepts to MHelper.openUrlInChrome instead of the quiz
            // screen.
            inArrayList.add(new Topic("Aptitude Practice free","market://details?id=com.studyapps.qaptitude","",""));
            inArrayList.add(new Topic("Math Formulas free","market://details?id=com.learnapps.mathformulas","",""));
            inArrayList.add(new Topic("Physics Notese free","market://details?id=com.learnapps.physicsnotes","",""));
            inArrayList.add(new Topic("Periodic Table free","market://details?id=com.learnapps.periodictable","",""));
            KConstants.GROUP_ITEMS.add(new Group("Free offline study apps",inArrayList));
            inArrayList = new ArrayList<>();

            inArrayList.add(new Topic("studyapps.example", "https://www.studyapps.example", "", ""));
            inArrayList.add(new Topic("Free Apps","https://www.studyapps.example/apps","",""));

            KConstants.GROUP_ITEMS.add(new Group("Others",inArrayList));

        } // DEFAULT ADD ITEMS END

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Read from the string resources at every create and shared through KConstants.
        KConstants.PREV_RESULT_KEY = getResources().getString(R.string.previous_result_key);

        // Opened before the purchase checks below; every later purchase method reads this same
        // field.
        prefs = getSharedPreferences("IAP_SAVED_SETTING", MODE_PRIVATE);

        if(debug)
        {
            Log.e(tag, "#### checkIAPValidityDuringLoad");
        }

        // Startup ad decision from stored state alone. A lock disables ads with no network call.
        // No stored key enables ads and, when online, starts a purchase query whose callbacks may
        // later switch ads off. A stored key disables ads. The third condition is the opposite of
        // the second, so when no lock is set one of the last two branches always runs.
        if (prefs.getBoolean("IAP_LOCK_PURCHASE",false))
        {
            if(debug)
            {
                Log.e(tag, "#### checkIAPValidityDuringLoad Item Already Locked.");
            }
            setBottomMargin(0);
            disableAds();

        }
        else if (!prefs.getBoolean("KIAP_KYE",false))
        {
            if(debug)
            {
                Log.e(tag, "#### checkIAPValidityDuringLoad KIAP KEY NOT Found In Shared Pref.");
            }

            // The helper is created here only when online; an offline start leaves iapHelper null,
            // and onOptionsItemSelected or validateBeforeProceed creates it later on demand.
            if(isNetworkAvailable(this))
            {
                if(debug)
                {
                    Log.e(tag, "#### checkIAPValidityDuringLoad KIAP KEY NOT Found In Shared Pref. and NETWOKR Available");
                }
                iapHelper = new IAPHelper(this,this,productIds);
                iapHelper.getPurchasedItems();
            }
            // Ads are switched on at once rather than after the query returns;
            // onPurchasehistoryResponse turns them off again if it finds a verified "nc_noads"
            // purchase.
            enableAds();
        }
        else if (prefs.getBoolean("KIAP_KYE",false))
        {
            if(debug)
            {
                Log.e(tag, "#### checkIAPValidityDuringLoad KIAP KEY Found In Shared Pref.");
            }
            disableAds();
        }

        // The animations run only on a fresh start. The list is set up on every create, so a
        // recreated activity gets its adapter and click listener too.
        if(savedInstanceState == null)
        {
            MHelper.startAnimations(this);
        }
        // The empty array expands no groups, so the list opens with every group collapsed.
        setupGroupList(this, new int[0]);
    }

    /**
     * Bound from the library loaded in the static block; both purchase callbacks pass its result
     * as the key argument of Security.verifyPurchase.
     */
    public native String getPBkey();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The preferences are re-read when the menu is built, and the "No ads" item is hidden
        // whenever a purchase key is already stored.
        prefs = getSharedPreferences("IAP_SAVED_SETTING", MODE_PRIVATE);
        if(debug)
        {
            Log.e(tag, "Shared KIAP KEY status "+prefs.getBoolean("KIAP_KYE",false));
        }

        if (prefs.getBoolean("KIAP_KYE",false))
        {
            menu.findItem(R.id.no_ads).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_item_rate)
        {
            MHelper.rateActionCalled(this);
        }

        else if (id == R.id.menu_item_share)
        {
            MHelper.shareActionCalled(this);
        }
        else if (id == R.id.no_ads)
        {
            // The no-ads action takes one of three paths. Offline, it shows a toast. Online with
            // no helper, the first tap only creates one and queries purchases. A later tap
            // launches the billing flow for "nc_noads" once onSkuListResponse has filled
            // skuDetails; if the helper exists but no details have arrived yet, the tap does
            // nothing.
            if(isNetworkAvailable(this))
            {
                if(iapHelper==null)
                {
                    iapHelper = new IAPHelper(this,this,productIds);
                    iapHelper.getPurchasedItems();
                }
                else if(!skuDetails.isEmpty()) // request sent once skuDetail success
                {
                    iapHelper.launchBillingFLow(skuDetails.get("nc_noads"));
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(),"Network Not Available",Toast.LENGTH_SHORT).show();
            }
        }
        // Every branch falls through to the superclass, so the returned value does not report
        // whether this code handled the item.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both overrides only delegate; nothing of this screen is added to the bundle, and the test
     * catalogue lives in static KConstants fields instead.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // iapHelper stays null until one of the on-demand creation points runs, so the connection
        // is ended only when a helper exists.
        if(iapHelper != null)
        {
            iapHelper.endConnection();
        }
    }

    /*******************************************************************
                     IAP BILLING CALLBACK'S START HERE
     *******************************************************************/

    public IAPHelper iapHelper;


    @Override
    public void onSkuListResponse(HashMap<String, SkuDetails> inSkuDetails)
    {
        // The map reference is replaced rather than merged, so only the ids in the latest response
        // are available to the no-ads action.
        skuDetails = inSkuDetails;
    }

    @Override
    public void onPurchaseCompleted(Purchase purchase)
    {
        // A purchase changes anything only if its original JSON and signature pass
        // Security.verifyPurchase with the native key; a failed check shows a toast and leaves
        // both the ads and the stored keys as they were.
        if (Security.verifyPurchase(getPBkey(),purchase.getOriginalJson(), purchase.getSignature()))
        {
            Toast.makeText(getApplicationContext(),"Purchase Successful",Toast.LENGTH_SHORT).show();
            if (debug)
            {
                Log.e(tag, "#### updatePurchase " + purchase );
            }

            // State 1 is PurchaseState.PURCHASED in the billing library; a verified purchase of
            // any other product, or one in another state, re-enables ads and clears the stored
            // keys.
            if (purchase.getSku().equalsIgnoreCase("nc_noads") && purchase.getPurchaseState() == 1)
            {
                updateIAPKeyInPrefs(purchase.getPurchaseTime());
                disableAds();
            }
            else
            {
                enableAds();
                clearIAPKeys();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Purchase verification failed",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPurchasehistoryResponse(List<Purchase> inPurchasesList)
    {
        if(debug)
        {
            Log.e(tag, "#### OnPurchaseHistoryResponse=" + inPurchasesList );
        }

        // A null list changes nothing, while an empty list counts as no purchases: ads go on and
        // the stored keys are cleared.
        if(inPurchasesList != null)
        {
            if(inPurchasesList.size() > 0)
            {
                if (debug)
                {
                    Log.e(tag, "#### OnPurchaseHistoryResponse=" + inPurchasesList);
                }
                // Purchases are handled one by one in list order, and each one either sets or
                // clears the keys and the ad state, so the last entry decides what remains.
                for (Purchase purchase : inPurchasesList)
                {
                    String sKUName = purchase.getSku();

                    if (debug)
                    {
                        Log.e(tag, "#### OnPurchaseHistoryResponse purchase Status = " + purchase);
                    }

                    // Unlike onPurchaseCompleted, the signature check sits inside the same
                    // condition, so an unverified purchase falls into the else branch and clears
                    // the keys instead of being ignored.
                    if (sKUName.equalsIgnoreCase("nc_noads") && purchase.getPurchaseState() == 1
                            && Security.verifyPurchase(getPBkey(), purchase.getOriginalJson(), purchase.getSignature()))
                    {
                        if (debug)
                        {
                            Log.e(tag, "#### OnPurchaseHistoryResponse purchase Status = " + "PURCHASED");
                        }

                        // updateIAPKeyInPrefs writes only when no key exists, so repeated history
                        // responses keep the first stored date.
                        updateIAPKeyInPrefs(purchase.getPurchaseTime());
                        disableAds();
                    }
                    else
                    {
                        if (debug)
                        {
                            Log.e(tag, "#### OnPurchaseHistoryResponse purchase Status = " + "NOT PURCHASED");
                        }
                        enableAds();
                        clearIAPKeys();
                    }
                }
            }
            else
            {
                enableAds();
                clearIAPKeys();
            }
        }
    }

    /**
     * Decides whether a tapped test may open, and refreshes the purchase state along the way. It
     * returns false only when there is no lock, no stored key and no network; every other path
     * returns true, so a test can open offline while a lock or a key is stored.
     */
    public boolean validateBeforeProceed()
    {
        if(debug)
        {
            Log.e(tag,"#### validateBeforeProceed .");
        }

        // The lock branch needs no network and no date; it again clears the list margin and turns
        // ads off before allowing the test.
        if (prefs.getBoolean("IAP_LOCK_PURCHASE",false))
        {
            if(debug)
            {
                Log.e(tag,"#### validateBeforeProceed LOCKED Purchase.");
            }
            setBottomMargin(0);
            disableAds();
            return true;
        }
        else if (prefs.getBoolean("KIAP_KYE",false))
        {
            if(debug)
            {
                Log.e(tag, "#### validateBeforeProceed KIAP KEY found in Shared Pref");
            }

            // The stored purchase date is measured with MHelper.dateDifference: a result below 10
            // keeps the key in use, while 10 or more sets the lock.
            String date = prefs.getString("KIAP_DATE","");
            long difference = MHelper.dateDifference(date);

            if(difference < 10)
            {
                if(debug)
                {
                    Log.e(tag, "#### validateBeforeProceed KIAP KEY found in Shared Pref and Date < 10 days");
                }

                // With a recent key, an offline check passes at once. Online, it queries purchases
                // again, creating the helper if needed, and still returns true without waiting for
                // the callbacks, which may later clear the key.
                if(!isNetworkAvailable(this))
                {
                    if(debug)
                    {
                        Log.e(tag, "#### validateBeforeProceed KIAP KEY found in Shared Pref and Date < 10 days && NETWORK NOT available");
                    }
                    return true;
                }
                else
                {
                    if(debug)
                    {
                        Log.e(tag, "#### validateBeforeProceed KIAP KEY found in Shared Pref and Date < 10 days && NETWORK Available");
                    }
                    if(iapHelper==null)
                    {
                        iapHelper = new IAPHelper(this,this,productIds);
                    }
                    iapHelper.getPurchasedItems();
                    return true;
                }
            }
            else
            {
                if(debug)
                {
                    Log.e(tag, "#### validateBeforeProceed KIAP KEY Found && purchase date >10 days");
                }

                // At 10 or more the lock flag is written and true is returned; from the next call
                // on, the first branch applies without looking at the date or the network. commit
                // writes synchronously, so the flag is stored before the test opens.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("IAP_LOCK_PURCHASE",true);
                editor.commit();
                return true;
            }
        }
        else if(isNetworkAvailable(this))
        {
            // No key but online: ads are enabled and the test may open; offline with no key is the
            // only false result, and onChildClick turns it into an alert.
            if(debug)
            {
                Log.e(tag, "#### validateBeforeProceed KIAP KEY NOT Found and Newtwork Available");
            }
            enableAds();
            return true;
        }
        else
        {
            if(debug)
            {
                Log.e(tag, "#### validateBeforeProceed KIAP KEY NOT Found and Newtwork NOT Available");
            }
            return false;
        }
    }

    /**
     * Static entry point for the offline alert's button in setupGroupList; it only calls enableAds
     * on the given activity.
     */
    public static void enableAdsFromDialog(MainActivity activity)
    {
        activity.enableAds();
    }

    /*
     * Purchase Support
     * */

    public final void disableAds()
    {
        if(debug)
        {
            Log.e(tag, "#### disableAds Called. ");
        }

        // Turns ads off: it clears the shared KConstants.enableAllAds flag, lets
        // MHelper.triggerDisableAds act on this activity, then removes the list's bottom margin.
        KConstants.enableAllAds = false;
        MHelper.triggerDisableAds(this);
        setBottomMargin(0);

    }

    public final void enableAds()
    {
        if(debug)
        {
            Log.e(tag, "#### enableAds Called. ");
        }
        // Mirror of disableAds in a different order: the flag is set and a 50 dp bottom margin is
        // applied before MHelper.triggerEnableAds is called.
        KConstants.enableAllAds = true;
        setBottomMargin(50);
        MHelper.triggerEnableAds(this);

    }

    public final void updateIAPKeyInPrefs(long purchaseTime)
    {
        // Only the first purchase is recorded: while KIAP_KYE is set, neither it nor the date is
        // rewritten, so validateBeforeProceed measures from the earliest stored time.
        if (!prefs.getBoolean("KIAP_KYE",false))
         {
             // PURCHASE FOR FIRST TIME
             if(debug)
             {
                 Log.e(tag, "#### updateIAPKeyInPrefs purchase time = " + purchaseTime);
             }

             SharedPreferences.Editor editor = prefs.edit();
             editor.putBoolean("KIAP_KYE",true);
             // The purchase time in milliseconds is formatted as day/month/year with 24-hour time
             // in the default locale and time zone; validateBeforeProceed later hands this string
             // to MHelper.dateDifference.
             editor.putString("KIAP_DATE",new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(purchaseTime)));
             editor.commit();
         }
    }

    public final void clearIAPKeys()
    {
        // Keys are removed only while KIAP_KYE is set, and the removal also drops
        // IAP_LOCK_PURCHASE, so a cleared purchase is no longer treated as locked; with no key
        // present nothing is removed.
        if(prefs.getBoolean("KIAP_KYE",false))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("KIAP_KYE");
            editor.remove("KIAP_DATE");
            editor.remove("IAP_LOCK_PURCHASE");
            editor.commit();
        }
    }

    /*******************************************************************
                     IAP BILLING CALLBACK'S END HERE
    *******************************************************************/



    public void setupGroupList(final AppCompatActivity context, int[] expandItems)
    {
        // Views are looked up through the passed activity, while validateBeforeProceed, debug and
        // the dialog's enableAdsFromDialog call act on this MainActivity; onCreate passes this, so
        // both are the same object there.
        groupItemList = context.findViewById(R.id.group_item_list);
        // The adapter is built over the shared static GROUP_ITEMS, so it shows whatever the
        // one-time fill in onCreate put there.
        CustomAdapter adapter = new CustomAdapter(context, KConstants.GROUP_ITEMS);

        // Set the adapter to the list
        groupItemList.setAdapter(adapter);

        // Detect on child clicks in the list
        groupItemList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
                    {
                        // Get the selected topic
                        Topic topic = KConstants.GROUP_ITEMS.get(groupPosition).topics.get(childPosition);
                        // The positions index straight into GROUP_ITEMS, the same data the adapter
                        // shows; the tapped view and the topic's name are put into KConstants
                        // before either branch runs.
                        KConstants.currentSelectedView = view;
                        KConstants.CURRENT_TEST_NAME = topic.fname;

                        // Names that look like URLs open outside the app and skip the purchase and
                        // network check; only quiz names go through validateBeforeProceed.
                        if(MHelper.checkFileNameIsURL(topic.fname))
                        {
                            MHelper.openUrlInChrome(context,topic.fname);
                        }
                        else
                        {
                            if(validateBeforeProceed())
                            {
                                if(debug)
                                {
                                    Log.e(tag, "#### Validation Before Proceed on CLick is success");
                                }

                                // Hiding frameLayout is what onBackPressed later reads as "a quiz
                                // is open".
                                context.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                                context.findViewById(R.id.frameLayout).setVisibility(View.GONE);
                                ((TextView)context.findViewById(R.id.appTitle)).setText(topic.title);
                                // The JSON for a test is loaded here only when JSON_DATA_MAP has
                                // no entry under its name; otherwise the existing entry is left as
                                // it is.
                                if(KConstants.JSON_DATA_MAP.get(topic.fname) ==  null)
                                {
                                    MHelper.loadJSONDataFromFile(topic.fname,context);
                                }
                                MHelper.loadNewWebViewHere(context);
                            }
                            else
                            {
                                if(debug)
                                {
                                    Log.e(tag, "#### Validation Before Proceed on CLick is Failed.showing Alert.");
                                }

                                // Shown only when validateBeforeProceed returns false; the test
                                // does not open, and the OK button turns ads on through
                                // enableAdsFromDialog before dismissing.
                                AlertDialog.Builder alertDialog = new  AlertDialog.Builder(context, R.style.AlertDialogTheme);
                                alertDialog.setTitle(R.string.alert_offline_support);
                                alertDialog.setMessage(R.string.alert_offline_support_msg);
                                alertDialog.setPositiveButton(R.string.ok_title, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        enableAdsFromDialog(MainActivity.this);
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.create().show();
                            }
                        }
                        // Returning true marks every child click as handled, whichever branch ran.
                        return true;
                    }
                });


        // Each index is passed to expandGroup; a null or empty array expands nothing.
        if(expandItems != null && expandItems.length > 0)
        {
            for(int item : expandItems)
                groupItemList.expandGroup(item);
        }
    }

    public final boolean isNetworkAvailable(AppCompatActivity context)
    {
        // getActiveNetworkInfo returns null when there is no default network, and a network that
        // exists but is not connected also counts as unavailable.
        ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && (networkInfo.isConnected());
    }


    public void setBottomMargin(int marginInDp)
    {
        // Converts dp to pixels with the display density: 50 dp at density 2.0 gives 100.0, cast
        // to 100 px, and 0 dp gives 0. The value goes into the existing layout params of
        // listlayout, which must be a MarginLayoutParams or the cast fails.
        ViewGroup.MarginLayoutParams listParams =(ViewGroup.MarginLayoutParams)findViewById(R.id.listlayout).getLayoutParams();

        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginInDp, r.getDisplayMetrics());
        listParams.bottomMargin = (int)px;
    }

    /**
     * Bound from the loaded library; onCreate passes it the first signer's hashCode and stores the
     * result in KConstants.myapp.
     */
    public native boolean boolmethod(int checksum);

    /**
     * Bound from the loaded library; onCreate stores its string, as a char array, in
     * KConstants.packer.
     */
    public native String getPacker();

}
