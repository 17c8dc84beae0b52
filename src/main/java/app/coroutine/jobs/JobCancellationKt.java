/*
 * Cancels the Job found in a coroutine context with the given cause; a context without a Job is
 * left untouched.
 */
package app.coroutine.jobs;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

final class JobCancellationKt {

    public static void cancelCoroutine(CoroutineContext context, CancellationException cause) {
        Job job = context.get(Job.Key);
        if (job != null) {
            job.cancel(cause);
        }
    }
}
