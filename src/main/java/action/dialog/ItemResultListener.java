/*
 * Callbacks that receive a FormFragment's result set or an item-update notice.
 */
package action.dialog;

import com.c2s.formlib.data.ResultSet;

public interface ItemResultListener
	{
		boolean onResultReceived(FormFragment fragment, ResultSet rs, boolean makeAValueObject);

		void onItemUpdated(FormFragment dialogFragment);
		
	}
