/*
 * Switches between a home view and a scanner view, starts an attached scanner fragment in a chosen
 * mode, and takes decoded codes from one broadcast receiver at a time: either a local Bluetooth
 * client receiver or a context-registered scanner decode receiver. receiverMode records which kind
 * is active (0 none, 1 Bluetooth, 2 scanner decode), so unregistering, stopping the Bluetooth
 * service and re-registering in onResume each pick the right path. Showing the scanner arms a
 * 15-second Timer whose task calls stopScanner on the UI thread. Mode, receiver state and pending
 * data are saved with the instance state, and restoring them restarts any active mode.
 */
package com.c2s.quickconnectapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.c2s.quickconnectapp.R;
import com.c2s.quickconnectapp.fragments.SingleScannerFragment;
import com.c2s.quickconnectapp.services.BluetoolsClientSPPService;

import app.core.BaseApplication;

import debug.DebugFlags;

import app.support.FeatureIds;
import app.support.NfcHelper;

import input.CodeListener;

import app.crashlog.CrashLogger;

import listeners.ScanResultListener;

import app.ui2.SettingsFragment;

import java.util.Timer;
import java.util.TimerTask;

public class ScannerActivity2 extends QuickConnectBaseActivity implements ScanResultListener, CodeListener {

    public static String SHOW_SWITCH_BUTTON_KEY = "KEY_SHOW_SWITCH_BUTTON";
    public static String SHOW_SCANNER_KEY = "KEY_SHOW_SCANNER";
    public static String LAST_SHOW_SCANNER_KEY = "KEY_LAST_SHOW_SCANNER";
    public static String DELIMITER_RFID_KEY = "KEY_DELIMITER_RFID";
    public static String SCAN_HID_KEY = "KEY_SCAN_HID";
    public static String IS_LISTENING_KEY = "KEY_IS_LISTENING";
    public static String BROADCAST_COUNT_KEY = "KEY_BROADCAST_COUNT";
    public static String DEVICE_ADDRESS_KEY = "KEY_DEVICE_ADDRESS";
    /**
     * Child positions in viewSwitcher: 1 is the scanner view and 0 the home view;
     * showScannerWithTimeout and stopScanner switch between them.
     */
    protected static int CAMERA_VIEW_INDEX = 1;
    protected static int HOME_VIEW_INDEX = 0;
    private static String FLASH_ACTIVATED_KEY = "KEY_FLASH_ACTIVATED";
    ViewSwitcher viewSwitcher;
    /**
     * 0 means no scanner is running; startCameraWithCode sets it once the fragment starts, and
     * stopScanner resets it to 0.
     */
    protected int scanMode;
    /**
     * Mode to resume: applyScannerMode uses it when scanMode is 0, and the idle task and back
     * press record it before stopping.
     */
    private int lastScanMode;
    private Timer idleTimer;
    private SingleScannerFragment scannerFragment;
    private BroadcastReceiver receiver;
    private String deviceAddress;
    /**
     * Passed to the fragment as its scan-enabled flag; startCameraChecked can only turn it from
     * true to false, and it becomes true again only through setScannerEnabled, startCamera or a
     * restored state.
     */
    private boolean scannerEnabled = true;
    /**
     * Handed to the fragment as its code prefix by startCameraChecked, and saved and restored with
     * the instance state.
     */
    private String pendingData = null;
    /**
     * Restored from the saved state and handed to the fragment as its continuous setting.
     */
    private boolean flashActivated = false;
    /**
     * Which receiver is registered, or should be on resume: 0 none, 1 Bluetooth client (local), 2
     * scanner decode (context); it survives onPause so onResume can re-register the same kind.
     */
    private int receiverMode = 0;

    /**
     * Broadcasts handled since the current receiver was registered; each registration resets it to
     * 0.
     */
    private int receivedCount = 0;

    /**
     * A callback broadcast carries the read code in CODE_READ, and a log broadcast carries text
     * that is only logged. Example: the count is 0 at registration, so the first callback makes it
     * 1 and is passed on, while a second makes it 2 and is dropped.
     */
    private void handleBluetoothClientIntent(Context context, Intent intent) {
        if ("BLUETOOTH_CLIENT_CALLBACK_ACTION".equals(intent.getAction())) {
            String errorMessage = intent.getStringExtra("CODE_READ");

            // Stopping first unregisters this receiver, stops the Bluetooth service and sets
            // scanMode to 0 before the code is passed on.
            stopScanner();

            // Only the first code received is handled
            if (++receivedCount < 2)
                onCodeReceived(errorMessage);
        } else if ("BLUETOOTH_CLIENT_LOG_ACTION".equals(intent.getAction())) {
            String errorMessage = intent.getStringExtra("MESSAGE_ERROR");

            CrashLogger.getInstance().logWarning(logTag, errorMessage);
        }
    }

    /**
     * Same flow for the scanner app's decode broadcast, whose code is in extra_decode_data; the
     * counter allows one code per registration.
     */
    private void handleScannerDecodeIntent(Context context, Intent intent) {
        if ("shmaker.android.intent.action.SCANER_DECODE_DONE".equals(intent.getAction())) {
            String errorMessage = intent.getStringExtra("extra_decode_data");

            stopScanner();

            // Only the first code received is handled
            if (++receivedCount < 2)
                onCodeReceived(errorMessage);
        }
    }


    /**
     * Clearing the field lets a later register call create a new receiver. The scanner decode
     * receiver (mode 2) is registered with the context, the Bluetooth one locally.
     */
    private void unregisterBroadcastReceiver() {
        if (receiver != null) {
            if (receiverMode == 2)
                unregisterReceiver(receiver);
            else
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

            receiver = null;
        }
    }

    @Override
    public void onCodeScanned(String code) {

    }

    @Override
    public void handleNewScanIntent(Intent intent) {
        // Passes the intent to the fragment's updateCodeFromRfid.
        scannerFragment.updateCodeFromRfid(intent);
    }

    @Override
    public void onCodeReceived(String code) {

    }


    /**
     * Registers a local receiver for the Bluetooth client actions; it does nothing while any
     * receiver of either kind is held, so it never replaces an active scanner receiver.
     */
    public void registerBluetoothReceiver() {
        if (receiver == null) {

            receivedCount = 0;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBluetoothClientIntent(context, intent);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("BLUETOOTH_CLIENT_CALLBACK_ACTION");
            filter.addAction("BLUETOOTH_CLIENT_LOG_ACTION");

            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            receiverMode = 1;
        }
    }

    /**
     * Registers with the context rather than locally, since the decode broadcast comes from
     * another app; it is skipped while any receiver is already held.
     */
    public void registerScannerReceiver() {

        if (receiver == null) {
            receivedCount = 0;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleScannerDecodeIntent(context, intent);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("shmaker.android.intent.action.SCANER_DECODE_DONE");
            // The decode broadcast comes from the scanner app, so the receiver is exported.
            if (android.os.Build.VERSION.SDK_INT >= 33)
                registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(receiver, filter);

            receiverMode = 2;

        }
    }

    /**
     * Shows the scanner view and arms a fresh idle timer, so each call pushes the automatic stop
     * 15 seconds further out.
     */
    public void showScannerWithTimeout() {
        if (viewSwitcher.getDisplayedChild() != CAMERA_VIEW_INDEX) {
            viewSwitcher.setDisplayedChild(CAMERA_VIEW_INDEX);
        }

        // A cancelled Timer accepts no new tasks, so the old one is discarded and a new Timer is
        // built below.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer.purge();
        }
        // The scanner is stopped after 15 seconds without activity
        idleTimer = new Timer();
        idleTimer.schedule(createIdleTask(), 15000);
    }


    public void clearPendingData() {
        pendingData = null;
    }

    public int getScanMode() {
        return scanMode;
    }

    /**
     * The task runs on the Timer's own thread. It stores the fragment's current mode in
     * lastScanMode for a later resume, then posts stopScanner to the UI thread because stopScanner
     * changes views. With no fragment attached it does nothing.
     */
    public TimerTask createIdleTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (scannerFragment != null) {
                    lastScanMode = scannerFragment.getScanMode();

                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            stopScanner();
                        }
                    });
                }
            }
        };
    }


    /**
     * Starts the default scanner only on a fresh start; on a restore, onRestoreInstanceState
     * restarts any active mode itself.
     */
    protected void setupViews(Bundle savedInstanceState, boolean restore) {
        viewSwitcher = findViewById(R.id.viewSwitcher);

        if (!restore && savedInstanceState == null) {
            startDefaultScanner();
        }
    }

    public void startDefaultScanner() {
        applyScannerMode(false);
    }

    /**
     * Picks the mode in this order: the current scanMode, then lastScanMode, then barcode if QR
     * code is enabled, then RFID if RFID is enabled, then barcode only when showButtons is true;
     * if all of these give 0, nothing starts. Example: both modes 0, QR off and RFID on gives
     * MODE_RFID and startCameraChecked(MODE_RFID).
     */
    public void applyScannerMode(boolean showButtons) {
        if (scanMode == 0)
            scanMode = lastScanMode;

        if (scanMode == 0) {
            boolean showDigitCodeButton = SettingsFragment.isQrCodeEnabled();
            boolean showDeclarationNumberButton = SettingsFragment.isRfidEnabled();

            if (showDigitCodeButton || showDeclarationNumberButton) {

                if (showDigitCodeButton)
                    scanMode = SingleScannerFragment.MODE_BARCODE;
                else
                    scanMode = SingleScannerFragment.MODE_RFID;

            } else if (showButtons) {

                scanMode = SingleScannerFragment.MODE_BARCODE;
            }
        }

        if (scanMode != 0) {
            startCameraChecked(scanMode);
        }
    }

    /**
     * Restarts the 15-second countdown only once showScannerWithTimeout has created a timer;
     * stopScanner cancels the timer but keeps the field, so a call after stopping also re-arms it.
     */
    public void resetIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer.purge();
            idleTimer = new Timer();
            idleTimer.schedule(createIdleTask(), 15000);

            if (DebugFlags.DEBUG)
                CrashLogger.getInstance().logDebug(logTag, "resetTimer");
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Keeps the attached scanner fragment and registers this activity as both its scan result
        // listener and its code listener.
        if (fragment instanceof SingleScannerFragment) {

            scannerFragment = (SingleScannerFragment) fragment;

            scannerFragment.setListeners(this, this);

        }
    }

    /**
     * Number of scanners turned on in the settings (QR code and RFID).
     */
    public int getScannerCount() {
        return (SettingsFragment.isQrCodeEnabled() ? 1 : 0) + (SettingsFragment.isRfidEnabled() ? 1 : 0);
    }

    public void setLastScanMode(int lastScanMode) {
        this.lastScanMode = lastScanMode;
    }

    public void setScannerEnabled(boolean scannerEnabled) {
        this.scannerEnabled = scannerEnabled;
    }

    /**
     * Before starting, narrows scannerEnabled to FEATURE_003 being present and NFC being on;
     * because of the &=, a false value is never raised here. pendingData goes to the fragment as
     * its code prefix.
     */
    public void startCameraChecked(int mode) {
        if (scannerEnabled) {

            // Fall back to a new helper when none is available
            NfcHelper nfcHelper = getConnectivityMonitor();
            if (nfcHelper == null)
                nfcHelper = new NfcHelper(this);

            scannerEnabled &= BaseApplication.hasFeature(FeatureIds.FEATURE_003) && nfcHelper.isNfcEnabled(this);
        }

        startCameraWithCode(mode, scannerEnabled, pendingData);
    }

    public void startCamera(int scanMode, boolean showButtons) {

        startCameraWithCode(scanMode, showButtons, null);
    }

    /**
     * Always shows the scanner view and arms the idle timer, but the fragment is configured and
     * started, and scanMode recorded, only when a fragment is attached. showButtons replaces
     * scannerEnabled before it is passed on.
     */
    public void startCameraWithCode(int scanMode, boolean showButtons, String code) {
        showScannerWithTimeout();

        if (scannerFragment != null) {
            this.scannerEnabled = showButtons;

            scannerFragment.setCodePrefix(code);
            scannerFragment.setScanEnabled(scannerEnabled);
            scannerFragment.setContinuous(flashActivated);
            scannerFragment.startScanner(scanMode);
            this.scanMode = scanMode;

        }

        if (DebugFlags.DEBUG)
            CrashLogger.getInstance().logDebug(logTag, "starCamera");
    }

    public void stopScanner() {

        unregisterBroadcastReceiver();

        if (viewSwitcher.getDisplayedChild() != HOME_VIEW_INDEX) {
            viewSwitcher.setDisplayedChild(HOME_VIEW_INDEX);
        }

        scanMode = 0;

        // Runs after the receiver is unregistered, which leaves receiverMode unchanged, so a
        // Bluetooth session (mode 1) still stops its service here; receiverMode is 0 afterwards.
        stopBluetoothService();

        if (scannerFragment != null) {
            scannerFragment.stopScanner();
        } else {
            if (DebugFlags.DEBUG)
                CrashLogger.getInstance().logDebug(logTag, "stopCamera sans mScannerView");
        }

        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer.purge();
        }
    }

    /**
     * Only mode 1 has a service to stop; receiverMode is reset to 0 in every case, so onResume
     * registers no receiver afterwards.
     */
    public void stopBluetoothService() {
        if (receiverMode == 1) {
            Intent service = new Intent();
            service.setClassName(getPackageName(), BluetoolsClientSPPService.serviceClassName);
            stopService(service);
        }

        receiverMode = 0;
    }

    /**
     * While a scanner is running, back closes it and remembers its mode for the next
     * applyScannerMode instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (scanMode == 0)
            super.onBackPressed();
        else {
            lastScanMode = scanMode;

            stopScanner();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the timer so the idle task cannot post stopScanner after destruction.
        if (idleTimer != null)
            idleTimer.cancel();

        // The Bluetooth service is stopped only when the activity is finishing, not when it is
        // destroyed to be recreated.
        if (isFinishing())
            stopBluetoothService();

    }

    @Override
    protected void onPause() {
        // Unregisters without clearing receiverMode, so onResume registers the same kind again,
        // which also resets receivedCount to 0.
        unregisterBroadcastReceiver();

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {


        super.onRestoreInstanceState(savedInstanceState);

        savedInstanceState.getBoolean(SCAN_HID_KEY, false);
        flashActivated = savedInstanceState.getBoolean(FLASH_ACTIVATED_KEY, false);
        // A missing key restores scannerEnabled as false.
        scannerEnabled = savedInstanceState.getBoolean(SHOW_SWITCH_BUTTON_KEY);
        scanMode = savedInstanceState.getInt(SHOW_SCANNER_KEY, 0);
        lastScanMode = savedInstanceState.getInt(LAST_SHOW_SCANNER_KEY, 0);
        pendingData = savedInstanceState.getString(DELIMITER_RFID_KEY, null);
        receiverMode = savedInstanceState.getInt(IS_LISTENING_KEY, 0);
        receivedCount = savedInstanceState.getInt(BROADCAST_COUNT_KEY, 0);
        deviceAddress = savedInstanceState.getString(DEVICE_ADDRESS_KEY, null);

        // Restarts the scanner when a mode was active at save time, which is why setupViews skips
        // the default start on restore.
        if (scanMode != 0)
            startCameraChecked(scanMode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers the receiver kind that was active before the pause or restore; mode 0
        // registers nothing.
        switch (receiverMode) {
            case 1:
                registerBluetoothReceiver();
                break;
            case 2:
                registerScannerReceiver();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Takes the mode from the fragment so the saved value matches what it is running; this
        // reads scannerFragment, so a fragment must be attached here.
        scanMode = scannerFragment.getScanMode();
        outState.putBoolean(SCAN_HID_KEY, scannerFragment.isDeviceBound());
        outState.putBoolean(FLASH_ACTIVATED_KEY, scannerFragment.isContinuous());
        outState.putBoolean(SHOW_SWITCH_BUTTON_KEY, scannerEnabled);
        outState.putInt(SHOW_SCANNER_KEY, scanMode);
        outState.putInt(LAST_SHOW_SCANNER_KEY, lastScanMode);
        outState.putString(DELIMITER_RFID_KEY, pendingData);
        outState.putInt(IS_LISTENING_KEY, receiverMode);
        outState.putInt(BROADCAST_COUNT_KEY, receivedCount);
        outState.putString(DEVICE_ADDRESS_KEY, deviceAddress);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStop() {
        super.onStop();
    }


}
