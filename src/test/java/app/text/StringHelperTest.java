/*
 * Robolectric tests of StringHelper. They cover its string builders, the helpers that append Topic
 * and Group entries to lists the caller owns, how putEntries handles a null key, and the wrapping
 * of a binder read from a Parcel and of an exception.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import c.c.b.a.e.a.jh1;

import com.examsnet.commonlibrary.KConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

    @Test
    public void helpersBuildStringsAndFillTheCallersLists() {
        assertEquals("n=42", StringHelper.buildStringWithInt(0, "n=", 42));
        assertEquals("x=1,y=2", StringHelper.buildStringWithTwoInts(0, "x=", 1, ",y=", 2));
        assertEquals(4, StringHelper.lengthPlus(null, 0));

        ArrayList<KConstants.Topic> topics = new ArrayList<>();
        StringHelper.addTopic("Test 1", "t1", "", "", topics);
        assertEquals("t1", topics.get(0).fname);
        ArrayList<KConstants.Group> groups = new ArrayList<>();
        // addGroup puts the given topics list itself into the new Group and returns a different,
        // empty list.
        ArrayList fresh = StringHelper.addGroup("Group", topics, groups);
        assertSame(topics, groups.get(0).topics);
        assertTrue(fresh.isEmpty() && fresh != topics);
    }

    @Test
    public void putEntriesWithANullKeyThrowsAndLeavesTheMap() {
        LinkedHashMap map = new LinkedHashMap();
        // The call must throw NullPointerException; the map staying empty shows that no entry was
        // put before the throw.
        assertThrows(NullPointerException.class,
                () -> StringHelper.putEntries(null, "key", new jh1(), "type", map, "k", new jh1()));
        assertTrue(map.isEmpty());
    }

    @Test
    public void binderAndExceptionAreWrapped() {
        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(binder);
        // Rewinding to position 0 lets readBinderFromParcel read the binder just written;
        // otherwise reading would start past the data.
        parcel.setDataPosition(0);
        assertSame(binder, StringHelper.readBinderFromParcel(parcel).asBinder());

        RemoteException exception = StringHelper.toRemoteException("failed", new IllegalStateException());
        // The wrapped exception is expected to carry no message, even though "failed" is passed
        // in.
        assertNull(exception.getMessage());
    }
}
