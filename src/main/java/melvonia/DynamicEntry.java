/*
 * Groups the lowercased ids registered under one wildcard key, with the key's parent path and last
 * segment.
 */
package melvonia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DynamicEntry {

    public String parentId;
    public String simpleId;

    private List<String> ids = new ArrayList<>();

    public List<String> getIds() {
        return ids;
    }

    /**
     * Duplicates are found ignoring case, so "Eq1" after "eq1" is not added.
     */
    public void addId(String id) {
        for (String iter : this.ids) {
            if (iter.equalsIgnoreCase(id)) return;
        }
        String lower = id.toLowerCase(Locale.ROOT);
        this.ids.add(lower);
    }
}
