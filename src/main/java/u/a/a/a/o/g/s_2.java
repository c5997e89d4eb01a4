package u.a.a.a.o.g;

public class s_2 {
    public final long f;
    public final e a;
    public final l d;
    public final o b;
    public final n c;
    public final b e;

    /**
     * Arguments come in the order b, c, d, e, which differs from the field order.
     */
    public s_2(long f, e a, o b, n c, l d, b e, f extra, int i, int j) {
        this.a = a;
        this.f = f;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
