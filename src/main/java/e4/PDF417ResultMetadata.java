/*
 * Mutable holder of eleven public fields: each setter writes exactly one field, and a() reads c.
 * The setter letters do not match the field letters (for example, b writes f and d writes b), so a
 * reader must go by the setter bodies. PDF417Reader attaches an instance to a result under
 * PDF417_EXTRA_METADATA.
 */
package e4;

public final class PDF417ResultMetadata {
    public int a;
    public String b;
    public boolean c;
    public int d;
    public String e;
    public String f;
    public String g;
    public long h;
    public long i;
    public int j;
    public int[] k;

    /**
     * d, h, i and j start at -1 instead of Java's default 0, so -1 tells a reader that the
     * matching setter never ran; a stays 0.
     */
    public PDF417ResultMetadata() {
        d = -1;
        h = -1L;
        i = -1L;
        j = -1;
    }

    public boolean a() {
        return c;
    }

    public void b(String value) {
        this.f = value;
    }

    public void c(int value) {
        this.j = value;
    }

    public void d(String value) {
        this.b = value;
    }

    public void e(String value) {
        this.g = value;
    }

    public void f(long value) {
        this.h = value;
    }

    public void g(boolean value) {
        this.c = value;
    }

    @Deprecated
    public void h(int[] value) {
        this.k = value;
    }

    public void i(int value) {
        this.d = value;
    }

    public void j(int value) {
        this.a = value;
    }

    public void k(String value) {
        this.e = value;
    }

    public void l(long value) {
        this.i = value;
    }
}
