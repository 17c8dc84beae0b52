/*
 * Paged search reply: counts, a more-items flag and the autocomplete results.
 */
package com.c2s.formlib.data;

import java.util.List;

public class SearchFieldsDataResponse {
    public int count;

    public int totalCount;

    public Boolean isThereMoreItems;

    /**
     * Result
     */
    public List<AutoCompleteSearchResult> data;
}
