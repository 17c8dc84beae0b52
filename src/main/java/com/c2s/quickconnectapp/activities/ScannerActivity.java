package com.c2s.quickconnectapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import java.util.Timer;
import java.util.TimerTask;

import app.resources3.LayoutRes;

/**
 * Every code, whether scanned or received, ends the activity with RESULT_OK and the value under
 * "scan_value".
 */
public class ScannerActivity extends ScannerActivity2 {
    // Members
    private Timer timer;

    // Statics
    public static Intent createIntent(Context context, int lastScanMode, boolean showSwitchButton) {
        return createIntentWithCode(context, lastScanMode, showSwitchButton, null);
    }

    /**
     * Build the intent to open the ScannerActivity with an optional code delimiter
     *
     * @param context
     * @param lastScanMode
     * @param showSwitchButton
     * @param delimiterForRfidCode added to the intent only when not empty
     * @return the intent to start
     */
    public static Intent createIntentWithCode(Context context, int lastScanMode, boolean showSwitchButton, String delimiterForRfidCode) {
        Intent intent = new Intent(context, ScannerActivity.class);
        intent.putExtra(SHOW_SCANNER_KEY, true);
        intent.putExtra(LAST_SHOW_SCANNER_KEY, lastScanMode);
        intent.putExtra(SHOW_SWITCH_BUTTON_KEY, showSwitchButton);

        // TextUtils.isEmpty treats null and "" alike, so createIntent never adds the delimiter
        // extra.
        if(!TextUtils.isEmpty(delimiterForRfidCode)) {
            intent.putExtra(DELIMITER_RFID_KEY, delimiterForRfidCode);
        }

        return intent;
    }

    //region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_scanner);

        setupViews(savedInstanceState, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer != null)
            timer.cancel();
    }

    /**
     * Send the result and finish the activity
     *
     * @param code
     */
    private void finishWithResult(String code) {
        Intent returnIntent = new Intent();
        // Callers read the scanned code from this extra key.
        returnIntent.putExtra("scan_value", code);

        setResult(Activity.RESULT_OK, returnIntent);

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        finish();
    }
    //endregion

    //region Overrides
    @Override
    public void onCodeScanned(String code) {
        finishWithResult(code);
    }

    @Override
    public void onCodeReceived(String code) {
        finishWithResult(code);
    }

    @Override
    public void showScannerWithTimeout() {
        // 1st reset any previous timer
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        // Each call replaces the timer, so only the latest countdown can fire. The cancel and
        // purge above drop the previous timer's pending task.
        timer = new Timer();
        TimerTask closeActivityTask = createIdleTask();

        // 15000 ms = 15 s after the last call to showScannerWithTimeout.
        timer.schedule(closeActivityTask, 15000L);
    }

    @Override
    public void startDefaultScanner() {
        // Read if the scannerMode has been passed
        if(getIntent() != null) {
            // -1 means the extra was absent. In that case the stored last scan mode is left
            // unchanged.
            int scannerToShow = getIntent().getIntExtra(LAST_SHOW_SCANNER_KEY, -1);
            if(scannerToShow != -1) {
                // set the last show scanner mode
                setLastScanMode(scannerToShow);
            }
        }

        setScannerEnabled(false);
        applyScannerMode(false);
    }

    @Override
    public void stopScanner() {
        // If scanner showing and started
        // cancel the timer
        if(timer != null) {
            // The timer is cancelled before finishing so the idle task cannot run against a
            // finished activity.
            timer.cancel();
            timer.purge();
        }
        finish();
    }
    //endregion

}
