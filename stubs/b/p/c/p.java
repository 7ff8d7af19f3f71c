// Stand-in for an obfuscated outside class that StringHelper.appendValue reads: only its i().
package b.p.c;

public interface p {

    Object i();
}
