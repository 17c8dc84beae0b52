/*
 * Subclass of m0_2 that keeps its client as g. Depending on g.t() and c_2.h0, f either passes the
 * result to g.p.c and g.L, or calls c_2.d0 with 16.
 */
package f4;

import android.os.Bundle;

public final class a1_2 extends m0_2 {
    final c_2 g;

    public a1_2(c_2 client, int statusCode, Bundle bundle) {
        super(client, statusCode, null);
        this.g = client;
    }

    @Override
    protected final void f(final a4.b_2 result) {
        if (!g.t() || !c_2.h0(g)) {
            this.g.p.c(result);
            this.g.L(result);
        } else {
            c_2.d0(g, 16);
        }

    }

    @Override
    protected final boolean g() {
        this.g.p.c(a4.b_2.q);
        return true;
    }

}
