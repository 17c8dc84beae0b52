/*
 * Runs doInBackground on a shared cached thread pool. It then posts the result to onSuccess, or
 * the exception to onError, on the main thread. Each load call starts one independent run.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the UI thread, then onSuccess or onError on the UI thread.
 */
public abstract class BackgroundTask<T> {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    protected abstract T doInBackground() throws Exception;

    protected abstract void onSuccess(T result);

    protected abstract void onError(Exception exc);

    public void load() {
        // The handler is bound to the main looper rather than the caller's, so load works from any
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only an Exception reaches onError; an Error thrown here ends the worker run
                    // with no callback.
                    final T result = doInBackground();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onError(e);
                        }
                    });
                }
            }
        });
    }
}
