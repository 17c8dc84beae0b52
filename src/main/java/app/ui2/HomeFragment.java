/*
 * Inflates the home screen and wires its scanner entry so that a tap switches the hosting activity
 * into scanner mode. The constructor assigns a fixed page id before any view exists. The
 * view-creation notice is logged only when the debug flag is on.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.c2s.quickconnectapp.activities.MainActivity;
import com.c2s.quickconnectapp.activities.ScannerActivity2;
import com.c2s.quickconnectapp.fragments.BaseLogFragment;

import app.crashlog.CrashLogger;

import res.IdRes;
import app.resources3.LayoutRes;

import debug.DebugFlags;

public class HomeFragment extends BaseLogFragment
{
    /**
     * Static default that the constructor copies into pageId, so changing it affects only
     * fragments constructed afterward.
     */
    public static long defaultFragmentId = 1001L;

    public HomeFragment()
    {
        super();
        pageId = defaultFragmentId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(LayoutRes.fragmentHome, container, false);

        if (DebugFlags.logEnabled) {
            CrashLogger.getInstance().logNotice(logTag, "onCreateView");
        }

        LinearLayout scanner = fragmentView.findViewById(IdRes.scanner);
        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Pending data is cleared before scanner mode is switched on, so the scanner
                // starts from an empty state.
                ScannerActivity2 activity = (MainActivity)getActivity();
                activity.clearPendingData();
                activity.applyScannerMode(true);
            }
        });

        return fragmentView;
    }
}
