/*
 * Holds app-wide state as static fields: the topic groups of the list, the test JSON loaded per
 * file name, ad and purchase flags, marking values and the current test's name. Group and Topic
 * are the list's data. A Topic's fname names either a test asset or, for link topics, an address.
 */
package com.examsnet.commonlibrary;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Values shared by the list screen, the test page and the purchase code.
 */
public class KConstants {

    public static final String BUG_REPORT_EMAIL = "support@studyapps.example";

    public static final ArrayList<Group> GROUP_ITEMS = new ArrayList<>();

    // The test data of each fname, as the JSON text of its asset file.
    public static final HashMap<String, String> JSON_DATA_MAP = new HashMap<>();

    public static boolean showads;
    public static boolean showInAds;
    public static boolean enableAllAds;
    public static boolean myapp;
    public static boolean realscore;

    public static char[] packer;

    /**
     * The marking values the test page reads through TestPageBridge.getPositive and getNegative.
     */
    public static int positive;
    public static int negative;
    /**
     * Index of the checked bug type in the Report dialog; it carries over as the default choice of
     * the next dialog.
     */
    public static int BUG_TYPE;

    /**
     * Prefix of the preference key for saved answers; TestPageBridge appends the test's fname.
     */
    public static String PREV_RESULT_KEY;
    public static String CURRENT_TEST_NAME;
    public static View currentSelectedView;

    public static class Group {
        public final String name;
        public final ArrayList<Topic> topics;

        public Group(String name, ArrayList<Topic> topics) {
            this.name = name;
            this.topics = topics;
        }
    }

    public static class Topic {
        public final String title;
        public final String fname;
        public final String url;
        public final String summary;

        public Topic(String title, String fname, String url, String summary) {
            this.title = title;
            this.fname = fname;
            this.url = url;
            this.summary = summary;
        }
    }
}
