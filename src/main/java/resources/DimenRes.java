/*
 * Exposes the error text size dimension id from the application's R class.
 */
package resources;

import com.c2s.quickconnect.R;

/**
 * Dimension resource ids.
 */
public final class DimenRes {
	public static final int error_text_size = R.dimen.error_text_size;
}
