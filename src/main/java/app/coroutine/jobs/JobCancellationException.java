package app.coroutine.jobs;

import java.util.Objects;
import java.util.concurrent.CancellationException;

/**
 * Thrown when the [Job] of a coroutine is cancelled.
 *
 * The stacktrace of this exception is not filled in.
 */
public final class JobCancellationException extends CancellationException {

    /** The job that was cancelled. */
    public final Job job;

    /**
     * @param message the message to the person reading thrown exception stacktrace.
     * @param cause the underlying cause of the cancellation, if any.
     * @param job the job that was cancelled.
     */
    public JobCancellationException(String message, Throwable cause, Job job) {
        super(message);
        this.job = job;
        // When cause is null, the cause stays uninitialised rather than being set to null, so
        // initCause can still be called on this exception later.
        if (cause != null) initCause(cause);
    }

    @Override
    public Throwable fillInStackTrace() {
        // Skipping the stack walk keeps cancellation cheap. The trace of this exception is always
        // empty.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // Two cancellations with the same message, job and cause compare equal even when they are
        // different instances.
        return other == this ||
                other instanceof JobCancellationException
                        && Objects.equals(((JobCancellationException) other).getMessage(), getMessage())
                        && Objects.equals(((JobCancellationException) other).job, job)
                        && Objects.equals(((JobCancellationException) other).getCause(), getCause());
    }

    @Override
    public int hashCode() {
        Throwable cause = getCause();
        // This hashes the same three fields that equals compares, so equal exceptions get equal
        // hashes.
        return (getMessage().hashCode() * 31 + job.hashCode()) * 31 + (cause == null ? 0 : cause.hashCode());
    }

    @Override
    public String toString() {
        return super.toString() + "; job=" + job;
    }
}
