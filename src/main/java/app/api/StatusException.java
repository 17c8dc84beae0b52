package app.api;

import com.google.android.gms.common.api.Status;

public class StatusException
        extends Exception {

    @Deprecated
    protected final Status status;

    /**
     * Creates a new StatusException with the given status.
     */
    public StatusException(Status status) {
        // The message joins two status values with ": ", using an empty string when the second is
        // null.
        super(status.o() + ": " + (status.x() != null ? status.x() : ""));

        this.status = status;
    }

    /**
     * Gets the status associated with this exception.
     */
    public Status getStatus() {
        return status;
    }
}
