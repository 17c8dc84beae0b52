package tracing;

import android.os.Debug;

/**
 * Method tracing of the process.
 */
public class Tracer {

    /**
     * Stops the method tracing started on this process, if any.
     */
    public static void stop() {
        try {
            Debug.stopMethodTracing();
        } catch (RuntimeException e) {
            // none was started
        }
    }
}
