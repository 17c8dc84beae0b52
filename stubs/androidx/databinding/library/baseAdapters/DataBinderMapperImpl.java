// Stand-in for the data-binding adapters' generated mapper (androidx.databinding:databinding-adapters, not served here): it maps no layout.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
