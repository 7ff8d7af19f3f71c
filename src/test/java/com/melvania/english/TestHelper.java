package com.melvania.english;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.android.billingclient.api.BillingClient;
import com.examsnet.commonlibrary.KConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts MainActivity as the host would, and sets the network. */
public final class TestHelper {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The installer gives every package its signing certificate; Robolectric does not, so the
     * test gives one, as BUILD-NOTES.md says. The app's own check still refuses it.
     */
    public static MainActivity start() {
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature("0123456789abcdef")});
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signingInfo = signingInfo;
        BillingClient.PURCHASES.clear();
        BillingClient.launchedSku = null;
        KConstants.JSON_DATA_MAP.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps a topic in the list, as a user would. */
    public static void tapTopic(MainActivity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.group_item_list);
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
