/*
 * Rebuilds a b1_2 from a parcel by reading tagged fields up to the position end, matching ids 1 to
 * 4 from b1_2.writeToParcel, in whatever order they appear.
 */
package f4;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class c1_2 implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = g4.b_2.y(parcel);
        e_2 connectionResult = null;
        a4.d_2[] results = null;
        Bundle bundle = null;
        // Fields absent from the parcel keep these defaults: null bundle, results and connection
        // result, and a status code of 0.
        int statusCode = 0;

        while(parcel.dataPosition() < end) {
            int header = g4.b_2.r(parcel);
            switch(g4.b_2.l(header)) {
                case 1:
                    bundle = g4.b_2.a(parcel, header);
                    break;
                case 2:
                    results = g4.b_2.i(parcel, header, a4.d_2.CREATOR);
                    break;
                case 3:
                    statusCode = g4.b_2.t(parcel, header);
                    break;
                case 4:
                    connectionResult = g4.b_2.e(parcel, header, e_2.CREATOR);
                    break;
                default:
                    // Ids other than 1 to 4 are passed to g4.b_2.x instead of being stored.
                    g4.b_2.x(parcel, header);
            }
        }

        g4.b_2.k(parcel, end);
        return new b1_2(bundle, results, statusCode, connectionResult);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed b1_2 array of the requested size, as the Parcelable.Creator contract
        // requires.
        return new b1_2[size];
    }
}
