package com.examsnet.commonlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the list screen: the test page, links, menu actions, ads and dates.
 */
public class MHelper {

    private static final String TEST_PAGE = "file:///android_asset/test.html";

    public static void startAnimations(Activity activity) {
        activity.findViewById(R.id.frameLayout)
                .startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
    }

    /**
     * Link topics name a market:// or web address instead of a test file.
     */
    public static boolean checkFileNameIsURL(String fname) {
        return fname.startsWith("market://") || URLUtil.isNetworkUrl(fname);
    }

    public static void openUrlInChrome(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void rateActionCalled(Activity activity) {
        openUrlInChrome(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void shareActionCalled(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                        + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Whole days from a date written as "dd/MM/yyyy HH:mm:ss" (updateIAPKeyInPrefs' pattern) to
     * now. A date that can't be read counts as today, so the purchase is checked again.
     */
    public static long dateDifference(String date) {
        try {
            long then = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(date).getTime();
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - then);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The ad placeholder shows only while ads are wanted and not bought off.
     */
    public static void triggerEnableAds(Activity activity) {
        activity.findViewById(R.id.adView)
                .setVisibility(KConstants.showads && KConstants.enableAllAds ? View.VISIBLE : View.GONE);
    }

    public static void triggerDisableAds(Activity activity) {
        activity.findViewById(R.id.adView).setVisibility(View.GONE);
    }

    /**
     * Reads the test's asset file fname.json into KConstants.JSON_DATA_MAP under fname.
     */
    public static void loadJSONDataFromFile(String fname, Context context) {
        try (InputStream in = context.getAssets().open(fname + ".json");
             Scanner scanner = new Scanner(in, "UTF-8")) {
            KConstants.JSON_DATA_MAP.put(fname, scanner.useDelimiter("\\A").next());
        } catch (IOException e) {
            Log.e("MHelper", "No test data for " + fname, e);
        }
    }

    /**
     * Shows the test page of KConstants.CURRENT_TEST_NAME in the WebView; the progress bar hides
     * once the page has loaded.
     */
    public static void loadNewWebViewHere(final AppCompatActivity activity) {
        WebView webView = activity.findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new TestPageBridge(activity, KConstants.CURRENT_TEST_NAME), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                activity.findViewById(R.id.progressbar).setVisibility(View.GONE);
            }
        });
        webView.loadUrl(TEST_PAGE);
    }
}
