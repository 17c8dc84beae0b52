/*
 * Parcelable holding a Bundle, an a4.d_2 array, a status code and an e_2, written as field ids 1
 * to 4 that c1_2 reads back.
 */
package f4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class b1_2 extends g4.a_2 {

    public static final Parcelable.Creator<b1_2> CREATOR = new c1_2();
    Bundle m;
    a4.d_2[] n;
    int o;
    e_2 p;

    public b1_2()
    {
    }

    b1_2(Bundle bundle, a4.d_2[] results, int statusCode, e_2 connectionResult) {
        this.m = bundle;
        this.n = results;
        this.o = statusCode;
        this.p = connectionResult;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from g4.c_2.a is passed to g4.c_2.b after the four fields, so the ids written
        // here must match c1_2's cases.
        int start = g4.c_2.a(parcel);
        g4.c_2.e(parcel, 1, this.m, false);
        g4.c_2.t(parcel, 2, this.n, flags, false);
        g4.c_2.l(parcel, 3, this.o);
        g4.c_2.p(parcel, 4, this.p, flags, false);
        g4.c_2.b(parcel, start);
    }
}
