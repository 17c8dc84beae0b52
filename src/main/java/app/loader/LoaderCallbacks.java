/*
 * Receives a loader's start, success and error events, each with its request id.
 */
package app.loader;

public interface LoaderCallbacks {

    void onSuccess(int requestId, Object data);
    void onError(int requestId, Exception error);
    void onStarted(int requestId);

}
