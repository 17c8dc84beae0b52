package app.coroutine.jobs;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.AbstractCoroutineContextKey;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.LimitedDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

/**
 * Base class that shall be extended by all dispatchers.
 * It is stored in the coroutine context under the continuation interceptor key and wraps
 * intercepted continuations into [DispatchedContinuation].
 */
public abstract class TaskDispatcher extends AbstractCoroutineContextElement implements ContinuationInterceptor {

    /**
     * Key that finds a [TaskDispatcher] stored under the continuation interceptor key.
     */
    public static final Key Key = new Key();

    /**
     * Creates a new instance of the dispatcher.
     */
    public TaskDispatcher() {
        // Registering under the interceptor key means a context holds at most one interceptor, so
        // adding a dispatcher to a context replaces any interceptor already in it.
        super(ContinuationInterceptor.Key);
    }

    /**
     * Runs the given block in the given context.
     */
    public abstract void dispatch(CoroutineContext context, Runnable block);

    /**
     * Returns `true` if the execution of the coroutine should be performed with [dispatch].
     * The default implementation always returns `true`.
     */
    public boolean isDispatchNeeded(CoroutineContext context) {
        return true;
    }

    @Override
    public final <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
        // Every intercepted continuation is wrapped here, which is why
        // releaseInterceptedContinuation can cast without a check.
        return new DispatchedContinuation<>(this, continuation);
    }

    /**
     * Returns a view of this dispatcher limited to the given [parallelism].
     *
     * @throws IllegalArgumentException when `parallelism` is not accepted by the parallelism check.
     */
    public TaskDispatcher limitedParallelism(int parallelism) {
        LimitedDispatcherKt.checkParallelism(parallelism);
        // The returned view runs its blocks on this dispatcher, at most parallelism of them at a
        // time.
        return new LimitedDispatcher(this, parallelism);
    }

    @Override
    public final void releaseInterceptedContinuation(Continuation<?> continuation) {
        // Unconditional cast is safe here -- interceptContinuation always produces DispatchedContinuation
        ((DispatchedContinuation<?>) continuation).release();
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        // The interceptor default also resolves polymorphic keys such as TaskDispatcher.Key
        // against this element, which a plain element lookup would not do.
        return ContinuationInterceptor.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return ContinuationInterceptor.DefaultImpls.minusKey(this, key);
    }

    @Override
    public String toString() {
        return DebugStrings.getClassSimpleName(this) + "@" + DebugStrings.getHexAddress(this);
    }

    public static final class Key extends AbstractCoroutineContextKey<ContinuationInterceptor, TaskDispatcher> {
        private Key() {
            // This is a polymorphic key: a lookup succeeds only when the stored interceptor is a
            // TaskDispatcher, and any other interceptor gives null.
            super(ContinuationInterceptor.Key,
                    element -> element instanceof TaskDispatcher ? (TaskDispatcher) element : null);
        }
    }
}
