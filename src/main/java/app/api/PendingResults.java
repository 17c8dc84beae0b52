/*
 * Wraps a non-null Status in a StatusResult for the given client. It passes the status to e, then
 * returns the result as a FieldView.
 */
package app.api;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import app.api.internal.StatusResult;
import play.api.internal.Preconditions;

public final class PendingResults {
    public static FieldView<Status> immediateResult(Status status, GoogleApiClient googleApiClient) {
        Preconditions.checkNotNull(status, "Result must not be null");
        // StatusResult is used here as both a BasePendingResult and a FieldView.
        BasePendingResult<Status> basePendingResult = new StatusResult(googleApiClient);
        basePendingResult.e(status);
        return basePendingResult;
    }
}
