/*
 * Shows a loading message with a progress bar and registers the activity with its connectivity
 * monitor. start schedules the registration 100 ms later on a Handler and sets started only when
 * that runs. stop cancels a pending registration, unregisters at once and clears the flag.
 * getIsNFCStarted reports that flag.
 */
package app.scanner;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.c2s.quickconnectapp.activities.QuickConnectBaseActivity;

import res.IdRes;
import app.resources3.LayoutRes;

public class LoadingView extends FrameLayout
{
    private TextView messageView;
    private ProgressBar progressBar;
    private QuickConnectBaseActivity activity;
    private boolean started = false;
    private Handler handler;

    public LoadingView(QuickConnectBaseActivity activity)
    {
        super(activity);
        this.activity = activity;
        initView();
    }

    public void stop()
    {
        // Cancelling here stops a registration still pending within the 100 ms delay, yet
        // unregister is called either way.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        activity.getConnectivityMonitor().unregister(activity);
        started = false;
    }

    public void initView()
    {
        View view = inflate(activity, LayoutRes.view_loading, this);
        messageView = view.findViewById(IdRes.loading_text);
        progressBar = view.findViewById(IdRes.loading_progress);
    }

    public void start()
    {
        // The handler is created on the first start and bound to the calling thread's looper.
        if (handler == null) handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                activity.getConnectivityMonitor().register(activity);
                started = true;
            }
        }, 100);
    }

    public boolean getIsNFCStarted(){return started;}
}
