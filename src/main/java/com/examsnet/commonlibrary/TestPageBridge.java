/*
 * Exposes Java methods to the test page's JavaScript as the "Android" object. These give the test
 * JSON from KConstants.JSON_DATA_MAP, the marks, and the answers stored in the TEST_RESULTS
 * preferences under KConstants.PREV_RESULT_KEY plus fname. One bridge serves one test, fixed by
 * the fname passed when MHelper.loadNewWebViewHere creates it.
 */
package com.examsnet.commonlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.report.BugReportListener;

/**
 * What the test page (assets/test.html) calls as "Android": the test's data, the marks, the
 * answers saved before, and the Report dialog.
 */
public class TestPageBridge {

    private final AppCompatActivity activity;
    private final String fname;
    private final SharedPreferences results;

    public TestPageBridge(AppCompatActivity activity, String fname) {
        this.activity = activity;
        this.fname = fname;
        this.results = activity.getSharedPreferences("TEST_RESULTS", Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public String getTestData() {
        // Gives null when no JSON was loaded for fname.
        return KConstants.JSON_DATA_MAP.get(fname);
    }

    @JavascriptInterface
    public int getPositive() {
        return KConstants.positive;
    }

    @JavascriptInterface
    public int getNegative() {
        return KConstants.negative;
    }

    @JavascriptInterface
    public String getSavedAnswers() {
        // The empty string means nothing is saved yet. With PREV_RESULT_KEY "r_" and fname "t1",
        // the key is "r_t1".
        return results.getString(KConstants.PREV_RESULT_KEY + fname, "");
    }

    @JavascriptInterface
    public void saveAnswers(String answers) {
        // apply writes to disk asynchronously, so the call returns before the write finishes.
        results.edit().putString(KConstants.PREV_RESULT_KEY + fname, answers).apply();
    }

    /**
     * questionInfo is "id~number". Opens the bug-type dialog whose button mails the report.
     */
    @JavascriptInterface
    public void reportQuestion(final String questionInfo) {
        // JavaScript interface calls arrive on a WebView thread, not the UI thread, so the dialog
        // is built on the UI thread. The choice listener stores each pick in KConstants.BUG_TYPE
        // before OK hands questionInfo to BugReportListener.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle("Report this question")
                .setSingleChoiceItems(R.array.bug_type_array, KConstants.BUG_TYPE,
                        (dialog, which) -> KConstants.BUG_TYPE = which)
                .setPositiveButton(R.string.ok_title, new BugReportListener(activity, questionInfo))
                .show());
    }
}
