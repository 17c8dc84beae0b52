// Stand-in for the data-binding runtime's DataBinderMapper (androidx.databinding:databinding-runtime, not served here).
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
