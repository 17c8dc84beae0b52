package searchres;

import com.c2s.quickconnect.R;

/**
 * Ids of the views inside the AppCompat SearchView.
 */
public final class SearchViewIds {
	public static final int clearButton = R.id.search_close_btn;
}
