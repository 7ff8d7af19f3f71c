// Stand-in for an obfuscated outside type that StringHelper.putEntries takes and stores: no member of it is called.
package c.c.b.a.e.a;

public class jh1 {
}
