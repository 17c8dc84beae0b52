package app.coroutine.jobs;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A Job is a context element found by Key, so a context carries at most one Job.
 */
public interface Job extends CoroutineContext.Element {

    /**
     * Key for [Job] instance in the coroutine context.
     */
    JobKey Key = JobKey.INSTANCE;

    /**
     * Returns `true` when this job is active.
     */
    boolean isActive();

    /**
     * Registers the given [handler] to be invoked when this job completes.
     *
     * @param onCancelling whether to call this handler when the job starts being cancelled.
     * @param invokeImmediately whether to call the handler in place if the job is already in that state.
     * @param handler the handler.
     */
    DisposableHandle invokeOnCompletion(boolean onCancelling,
                                        boolean invokeImmediately,
                                        Function1<? super Throwable, Unit> handler);

    /**
     * Cancels this job with the given cancellation [cause].
     */
    void cancel(CancellationException cause);

    CancellationException getCancellationException();

    /**
     * The private constructor leaves INSTANCE as the only key, so every lookup of a Job uses the
     * same key object.
     */
    final class JobKey implements CoroutineContext.Key<Job> {
        static final JobKey INSTANCE = new JobKey();
        private JobKey(){}
    }

    /* default implementations of the interface members */
    final class JobDefaults {

        public static <R> R fold(Job job, R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
            return CoroutineContext.Element.DefaultImpls.fold(job, initial, operation);
        }

        public static <E extends CoroutineContext.Element> E get(Job job, CoroutineContext.Key<E> key) {
            return CoroutineContext.Element.DefaultImpls.get(job, key);
        }

        // bit 1 of mask selects the default for onCancelling, bit 2 the default for invokeImmediately
        public static DisposableHandle invokeOnCompletion(Job job, boolean onCancelling, boolean invokeImmediately, Function1 handler, int mask, Object marker) {
            // Any non-null marker is rejected before defaults are applied.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invokeOnCompletion");
            }

            // The mask overrides only the flags whose bit is set. For example, mask 3 registers
            // with onCancelling false and invokeImmediately true whatever was passed, and mask 0
            // uses both arguments unchanged.
            if ((mask & 1) != 0) {
                onCancelling = false;
            }

            if ((mask & 2) != 0) {
                invokeImmediately = true;
            }

            return job.invokeOnCompletion(onCancelling, invokeImmediately, handler);
        }

        public static CoroutineContext minusKey(Job job, CoroutineContext.Key<?> key) {
            return CoroutineContext.Element.DefaultImpls.minusKey(job, key);
        }

    }
}
