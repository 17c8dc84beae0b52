package thread;

import android.os.Looper;

/**
 * Helper class to determine if current thread is main thread
 */
public class MainThreadChecker implements Runnable
{
    public static boolean isMainThread()
    {
        // True only on the thread whose looper is the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void run()
    {
        // Nothing to run
    }
}
