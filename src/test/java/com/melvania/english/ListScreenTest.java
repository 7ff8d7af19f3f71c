/*
 * Robolectric tests of MainActivity's list screen. They check that it shows the app title and 21
 * groups in a fixed order, that group 1 expands to 16 numbered synonym tests, and that a recreated
 * activity still lists the groups and opens a test.
 */
package com.melvania.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.examsnet.commonlibrary.KConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    @Test
    public void startShowsTitleAndGroupsInOrderAndAGroupExpandsToItsTopics() {
        MainActivity activity = TestHelper.start();

        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.appTitle)).getText().toString());
        // TestHelper installs a signing certificate that the app's check rejects, so myapp stays
        // false.
        assertFalse("the signing check refuses", KConstants.myapp);

        ExpandableListView list = activity.findViewById(R.id.group_item_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(21, adapter.getGroupCount());
        assertEquals("Antonyms Practice Tests", text(adapter.getGroupView(0, false, null, list)));
        // Index 20 is the last of the 21 groups.
        assertEquals("Others", text(adapter.getGroupView(20, false, null, list)));

        assertTrue(list.expandGroup(1));
        assertEquals("Synonyms Practice Tests", text(adapter.getGroupView(1, true, null, list)));
        assertEquals(16, adapter.getChildrenCount(1));
        for (int i = 0; i < 16; i++) {
            // Titles count from 1 while child positions count from 0: position 0 shows "Synonyms
            // Practice Test 1", and isLastChild is true only at 15.
            assertEquals("Synonyms Practice Test " + (i + 1), text(adapter.getChildView(1, i, i == 15, null, list)));
        }
    }

    @Test
    public void aRecreatedActivityShowsAWorkingList() {
        TestHelper.start();
        TestHelper.setOnline(true);
        // recreate tears down and rebuilds the activity, checking that the list and tap handling
        // survive a configuration change.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();

        ExpandableListView list = activity.findViewById(R.id.group_item_list);
        assertEquals(21, list.getExpandableListAdapter().getGroupCount());
        TestHelper.tapTopic(activity, 0, 1);
        // These tests take a hidden frameLayout as the sign that a test was opened.
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout).getVisibility());
    }

    private static String text(Object view) {
        // The adapter's rows are TextViews, as CustomAdapter builds them.
        return ((TextView) view).getText().toString();
    }
}
