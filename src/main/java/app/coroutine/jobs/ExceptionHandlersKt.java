package app.coroutine.jobs;

import java.util.List;
import java.util.ServiceLoader;

import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.SequencesKt;

/**
 * Handlers are found once, when the class is initialised, through ServiceLoader with
 * ExceptionHandler's class loader. Handlers made available after that are not seen.
 */
public final class ExceptionHandlersKt {

    // handlers installed through ServiceLoader
    private static final List<ExceptionHandler> handlers =
            SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(
                    ExceptionHandler.class,
                    ExceptionHandler.class.getClassLoader()
            ).iterator()));

    /**
     * Handles uncaught [exception]:
     * 1) Invokes [ExceptionHandler.handleException] for all installed handlers; an exception thrown by a handler
     *    is reported to the current thread's uncaught exception handler.
     * 2) Attaches the [context] to [exception] as a suppressed exception.
     * 3) Reports [exception] to the current thread's uncaught exception handler.
     */
    public static void handleCoroutineExceptionImpl(CoroutineContext context, Throwable exception) {
        // use additional extension handlers
        for (ExceptionHandler handler : handlers) {
            // A failing handler is reported, and the loop then continues, so one failure stops
            // neither the remaining handlers nor the final report.
            try {
                handler.handleException(context, exception);
            } catch (Throwable t) {
                Thread currentThread = Thread.currentThread();
                currentThread.getUncaughtExceptionHandler().uncaughtException(
                        currentThread, ExceptionHandlerSupport.handlerException(exception, t));
            }
        }
        Thread currentThread = Thread.currentThread();
        try {
            // The context is attached as a suppressed exception so it shows up in the thread
            // handler's output. If attaching fails, the exception is still reported.
            ExceptionsKt.addSuppressed(exception, new ContextReporter(context));
        } catch (Throwable t) {
            // a failure to attach the context is ignored
        }

        // use thread's handler
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, exception);
    }
}
