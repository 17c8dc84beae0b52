/*
 * Runs a subclass's loadData on the loader's background thread and reports to an optional
 * LoaderCallbacks on that same thread: onStarted first, then onSuccess with the result unless
 * loadData called deliverError, which stores the error and fires onError instead. With a null
 * callback every notification is skipped.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

public abstract class CallbackAsyncLoader extends AsyncTaskLoader<Object> {

    protected final String tag = getClass().getSimpleName();

    protected LoaderCallbacks callback;
    protected int requestId;
    private Exception error;

    public CallbackAsyncLoader(Context context,
                               LoaderCallbacks callback,
                               int requestId) {
        super(context);
        this.callback = callback;
        this.requestId = requestId;
        this.error = null;
    }

    protected abstract Object loadData();

    @Override
    public Object loadInBackground() {
        // Cleared on each run so an error from an earlier load does not suppress onSuccess on a
        // reload.
        error = null;
        notifyStarted();
        Object result = loadData();
        if(error == null) {
            notifySuccess(result);
        }
        return result;
    }

    protected void notifySuccess(Object result) {
        if(callback != null) {
            callback.onSuccess(requestId, result);
        }
    }

    protected void notifyStarted() {
        if(callback != null) {
            callback.onStarted(requestId);
        }
    }

    protected void deliverError(Exception error) {
        this.error = error;
        if(callback != null) {
            callback.onError(requestId, error);
        }
    }

}
