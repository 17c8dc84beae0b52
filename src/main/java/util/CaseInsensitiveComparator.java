/*
 * Orders strings with String.compareToIgnoreCase; because the comparator has no state, one shared
 * INSTANCE serves every caller.
 */
package util;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator<String> {

    public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();

    @Override
    public int compare(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
    }
}
