/*
 * Robolectric tests of MainActivity's rate and share menu items, and of topics whose fname is an
 * address rather than a test file.
 */
package com.melvania.english;

import static com.melvania.english.TestHelper.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.examsnet.commonlibrary.KConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuAndLinksTest {

    @Test
    public void rateOpensTheStorePageAndShareSendsTheAppLink() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_item_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent targets the store details page of the running package.
        assertEquals("market://details?id=com.melvania.english", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser, and the actual ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text must begin with the app name and end with the store link for the package id.
        assertTrue(text, text.startsWith(activity.getString(R.string.app_name)) && text.endsWith("details?id=com.melvania.english"));
    }

    @Test
    public void linkTopicsOpenOutsideTheAppAndLoadNoTest() {
        MainActivity activity = start();
        TestHelper.tapTopic(activity, 19, 1);
        assertEquals("market://details?id=com.learnapps.mathformulas", shadowOf(activity).getNextStartedActivity().getDataString());
        TestHelper.tapTopic(activity, 20, 1);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.studyapps.example/apps", link.getDataString());

        // A link tap still sets CURRENT_TEST_NAME to the address, but frameLayout stays visible
        // and no test JSON is loaded.
        assertEquals("https://www.studyapps.example/apps", KConstants.CURRENT_TEST_NAME);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertTrue(KConstants.JSON_DATA_MAP.isEmpty());
    }
}
