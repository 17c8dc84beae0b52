package app.api;

import com.google.android.gms.common.api.Status;

/**
 * Interface for the result of an Api. Provides access to a {@link Status}.
 */
public interface Result
{
	/**
	 * Returns the Status that describes this result.
	 */
	Status getStatus();
}
