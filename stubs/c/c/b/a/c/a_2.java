// Stand-in for an obfuscated outside binder interface that StringHelper.readBinderFromParcel returns,
// with a_3.a wrapping a binder in it.
package c.c.b.a.c;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

    abstract class a_3 {

        public static a_2 a(IBinder binder) {
            return () -> binder;
        }
    }
}
