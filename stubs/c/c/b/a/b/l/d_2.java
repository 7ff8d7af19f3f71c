// Stand-in for an obfuscated outside helper that StringHelper calls: a not-null check and a log call.
package c.c.b.a.b.l;

import android.util.Log;

public final class d_2 {

    /** Throws a NullPointerException with the message when obj is null; returns obj otherwise. */
    public static <T> T a(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    /** Logs the message with the throwable. */
    public static void c(String message, Throwable th) {
        Log.e("d_2", message, th);
    }
}
