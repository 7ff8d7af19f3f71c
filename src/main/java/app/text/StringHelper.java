/*
 * Static helpers, mostly for building strings from pieces, plus a few that read a binder from a
 * Parcel, wrap an error, and fill lists and maps. Each method is independent and holds no state.
 * Several append to a StringBuilder the caller passes in, changing it as well as returning its
 * text.
 */
package app.text;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import b.p.c.p;

import c.c.b.a.b.l.d_2;
import c.c.b.a.e.a.jh1;

import com.examsnet.commonlibrary.KConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    public static int lengthPlus(String packageName, int extra) {
        // String.valueOf turns null into "null", so a null name counts as length 4. For example,
        // ("abc", 2) gives 5.
        return String.valueOf(packageName).length() + extra;
    }

    /**
     * The throwable goes only to d_2.c. The returned exception has no message or cause, and
     * callers must throw it themselves.
     */
    public static RemoteException toRemoteException(String message, Throwable throwable) {
        d_2.c(message, throwable);
        return new RemoteException();
    }

    public static c.c.b.a.c.a_2 readBinderFromParcel(Parcel parcel) {
        c.c.b.a.c.a_2 binder = c.c.b.a.c.a_2.a_3.a(parcel.readStrongBinder());
        // The parcel is recycled here, so callers must not touch it after this call.
        parcel.recycle();
        return binder;
    }

    public static String buildStringWithInt(int totalLength, String str1, int value) {
        // totalLength is only the starting capacity and never truncates or pads. For example, (5,
        // "n=", 3) gives "n=3", while a negative capacity throws NegativeArraySizeException.
        return new StringBuilder(totalLength).append(str1)
                .append(value)
                .toString();
    }

    public static String buildStringWithTwoInts(int baseLength, String str1, int value1, String str2, int value2) {
        return new StringBuilder(baseLength).append(str1)
                .append(value1)
                .append(str2)
                .append(value2)
                .toString();
    }

    public static String buildStringPair(int totalLength, String str1, String str2) {
        return new StringBuilder(totalLength).append(str1)
                .append(str2)
                .toString();
    }

    public static String buildStringTriple(int totalLength, String str1, String str2, String str3) {
        return new StringBuilder(totalLength).append(str1)
                .append(str2)
                .append(str3)
                .toString();
    }

    public static String appendValue(p source, StringBuilder sb) {
        // This changes the caller's builder as well as returning its contents.
        sb.append(source.i());
        return sb.toString();
    }

    public static String concatWithFragment(String str, Fragment fragment, String str2) {
        // The fragment is added through its toString, and a null fragment becomes "null".
        return str + fragment + str2;
    }

    public static String concatStrings(String str1, String str2) {
        return str1 + str2;
    }

    public static String concatThreeStrings(String str1, String str2, String str3) {
        return str1 + str2 + str3;
    }

    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder sb, String str) {
        sb.append(xmlPullParser.getPositionDescription());
        sb.append(str);
        return sb.toString();
    }

    public static StringBuilder createBuilder(int totalLength, String str1, String str2, String str3, String str4) {
        // Returns the builder rather than a string, so callers can keep appending.
        return new StringBuilder(totalLength).append(str1)
                .append(str2)
                .append(str3)
                .append(str4);
    }

    public static StringBuilder startBuilder(String str) {
        // Used by BugReportListener to start each labelled line of the report.
        return new StringBuilder().append(str);
    }

    public static ArrayList addGroup(String name, ArrayList topics, ArrayList groups) {
        groups.add(new KConstants.Group(name, topics));
        // The return value is a fresh empty list, so the caller can collect the next group's
        // topics.
        return new ArrayList();
    }

    public static void putEntries(String key, String name, jh1 obj1, String type, LinkedHashMap map, String key2, jh1 obj2) {
        // The two d_2 calls run before the map is changed. Only obj2 is stored, under key2, and
        // key is never used as a map key.
        d_2.a(key, name);
        d_2.a(obj1, type);
        map.put(key2, obj2);
    }

    public static void addTopic(String title, String fname, String url, String summary, ArrayList list) {
        list.add(new KConstants.Topic(title, fname, url, summary));
    }
}
