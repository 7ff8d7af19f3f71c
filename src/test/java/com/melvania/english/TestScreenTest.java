/*
 * Robolectric tests drive MainActivity from its topic list into the test page WebView and back,
 * checking view visibility, the title bar, the loaded asset and the values the page's JavaScript
 * bridge returns. The bridge object registered on the WebView is fetched from its shadow and
 * called directly, the way the page's script would call it. Tests leave static values in
 * KConstants behind them (the JSON_DATA_MAP entry, BUG_TYPE), so their outcome can depend on what
 * earlier tests in the same process wrote there.
 */
package com.melvania.english;

import static com.melvania.english.TestHelper.start;
import static com.melvania.english.TestHelper.tapTopic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.examsnet.commonlibrary.KConstants;
import com.examsnet.commonlibrary.TestPageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    /**
     * The object the activity registered under the JavaScript name "Android"; the cast throws if
     * some other type was registered under that name.
     */
    private static TestPageBridge bridge(MainActivity activity) {
        return (TestPageBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Android");
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.appTitle)).getText().toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void tappingATopicOpensItsTestPageWithItsDataLoadedOnce() {
        MainActivity activity = start();
        // Topic 0, index 1 opens the second antonym test, as the title check below shows.
        tapTopic(activity, 0, 1);

        assertEquals(View.GONE, visibility(activity, R.id.frameLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressbar));
        assertEquals("Antonyms Practice Test 2", title(activity));
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/test.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(bridge(activity).getTestData().contains("antonym of EXPAND"));
        // Robolectric does not run the page, so the page-finished callback is fired by hand; only
        // after it does the progress bar go away.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, visibility(activity, R.id.progressbar));

        // Replacing the cached data for the "ant2" key proves caching: if the asset were read
        // again on the next tap, the bridge would return the file's questions instead of "[]".
        KConstants.JSON_DATA_MAP.put("ant2", "[]");
        activity.onBackPressed();
        tapTopic(activity, 0, 1);
        assertEquals("the file is read once", "[]", bridge(activity).getTestData());

        activity.onBackPressed();
        // Topic 9, index 2 gives the third grammar test.
        tapTopic(activity, 9, 2);
        assertEquals("Grammar Practice Test 3", title(activity));
        assertTrue(bridge(activity).getTestData().contains("honest man"));
    }

    @Test
    public void savedAnswersComeBackForTheSameTestOnly() {
        MainActivity activity = start();
        tapTopic(activity, 0, 1);
        // With nothing saved, the bridge returns an empty string rather than null.
        assertEquals("", bridge(activity).getSavedAnswers());
        bridge(activity).saveAnswers("{\"103\":1}");
        activity.onBackPressed();

        // A different test of the same topic must not see the answers saved above, so saved
        // answers are kept per test, not per topic.
        tapTopic(activity, 0, 2);
        assertEquals("", bridge(activity).getSavedAnswers());
        activity.onBackPressed();
        tapTopic(activity, 0, 1);
        assertEquals("{\"103\":1}", bridge(activity).getSavedAnswers());
    }

    @Test
    public void backSavesTheTestAndShowsTheListThenFinishes() {
        MainActivity activity = start();
        tapTopic(activity, 0, 0);
        activity.onBackPressed();

        // The first back press asks the page to save through JavaScript before the list is shown
        // again.
        assertEquals("saveTestData();", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, visibility(activity, R.id.frameLayout));
        assertEquals(View.GONE, visibility(activity, R.id.webview));
        assertEquals(View.GONE, visibility(activity, R.id.progressbar));
        assertEquals(activity.getString(R.string.app_name), title(activity));
        assertFalse(activity.isFinishing());

        // With the list already showing, a second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog reportAndChooseSecondType(MainActivity activity) {
        // The argument holds the question id and the question number joined by "~", which the mail
        // body below reports as id 123 and number 7.
        bridge(activity).reportQuestion("123~7");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing list position 1 is what sets BUG_TYPE to 1 and gives the "Wrong question"
        // subject.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the dialog has dismissed and the mail intent has started before the
        // checks.
        TestHelper.idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void reportMailsTheQuestionToTheDevelopers() {
        MainActivity activity = start();
        tapTopic(activity, 0, 1);
        reportAndChooseSecondType(activity);

        assertEquals(1, KConstants.BUG_TYPE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {KConstants.BUG_REPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.app_name) + " - Wrong question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Test Name : Antonyms Practice Test 2\nQuestion Number : 7\nQuestion id : 123\n"));
    }

    @Test
    public void reportSaysWhyNoMailWasSent() {
        MainActivity activity = start();
        tapTopic(activity, 0, 1);
        // When offline, the report ends in a toast and no activity is started.
        TestHelper.setOnline(false);
        reportAndChooseSecondType(activity);
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestHelper.setOnline(true);
        // With activity checking on and no mail app installed, starting the chooser fails, and the
        // app answers with the no-email toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        reportAndChooseSecondType(activity);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }
}
