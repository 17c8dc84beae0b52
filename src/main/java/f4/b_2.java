/*
 * Wraps a Status in b4.j_2 when status.S() is true, else in b4.b_2.
 */
package f4;

import com.google.android.gms.common.api.Status;

public class b_2 {
    public static b4.b_2 a(Status status) {
        return status.S() ? new b4.j_2(status) : new b4.b_2(status);
    }
}
