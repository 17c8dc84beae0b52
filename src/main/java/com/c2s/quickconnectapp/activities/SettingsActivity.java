package com.c2s.quickconnectapp.activities;

import android.Manifest;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import androidx.core.content.ContextCompat;

import app.bluetooth.BluetoothUtils;
import app.support.DialogHelper;
import app.ui2.SettingsFragment;

/**
 * Activity that displays the settings
 */
public class SettingsActivity extends QuickConnectBaseActivity {

    //region Members
    private SettingsFragment settingsFragment;
    /**
     * Holds at most one registered receiver. It is reset to null after every unregister so that
     * neither re-registration nor onDestroy unregisters twice.
     */
    private BroadcastReceiver discoveryReceiver;
    private String fragmentTag = "fragment_setting";
    private String discoveryKey = "KEY_IS_DISCOVERING";
    private boolean isDiscovering = false;
    private final Handler discoveryHandler = new Handler(Looper.getMainLooper());
    //endregion

    /**
     * Private method to start the BroadcastReceiver when running the discovery
     */
    private void registerDiscoveryReceiver() {

        // Drop a receiver left from a previous discovery
        if (discoveryReceiver != null) {
            // Unregistering first keeps a single receiver registered. Two receivers would forward
            // every found device twice to the fragment.
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }

        // Create a filter
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // Now with an BroadcastReceiver
        BroadcastReceiver receiver = this.discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleDiscoveryIntent(context, intent);
            }
        };

        // register the BroadcastReceiver
        registerReceiver(receiver, discoveryFilter);
    }

    /**
     * Cancel discovery only when the Bluetooth-scan permission is granted.
     */
    private void cancelDiscoveryIfPermitted(BluetoothAdapter adapter) {
        // The permission is checked first because BLUETOOTH_SCAN guards isDiscovering and
        // cancelDiscovery where it applies. Without it, this method does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED
                && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }


    /**
     * Launch the activity
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    //region Actions

    /**
     * Receive callback on discoverable devices.
     * Forward the found device to the settings fragment
     *
     * @param context
     * @param intent
     */
    protected void handleDiscoveryIntent(Context context, Intent intent) {
        String action = intent.getAction();
        // Only ACTION_FOUND forwards data. The started and finished broadcasts are received but
        // ignored.
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            settingsFragment.addDiscoveredDevice(device);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // nothing to do when the discovery finishes
        }
    }

    /**
     * Start a Bluetooth discovery that is stopped after 5 seconds
     */
    public void startDiscovery() {
        // Retrieve the adapter
        BluetoothAdapter adapter = BluetoothUtils.getEnabledAdapter();
        // With no enabled adapter, nothing happens: the list is not cleared, the flag is not set,
        // and no stop task is posted.
        if (adapter != null) {
            // clear previous items
            settingsFragment.clearDiscoveredDevices();

            // Start the receiver
            registerDiscoveryReceiver();

            // Any running discovery is cancelled so the 5 s window counts from this call.
            cancelDiscoveryIfPermitted(adapter);

            // stop discovery after 5 seconds
            // Drop the stop task of an earlier call so it cannot end this discovery early
            discoveryHandler.removeCallbacksAndMessages(null);
            // Runs on the main thread 5000 ms later. It resets the flag, dismisses the dialog and
            // refreshes the fragment, whether or not discovery actually started.
            discoveryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stop discovering and reset discovering flag
                    cancelDiscoveryIfPermitted(adapter);
                    isDiscovering = false;

                    // Dismiss the popup
                    DialogHelper.reset();

                    // stop the progress bar in the settings
                    settingsFragment.refreshBluetoothIfRequested();
                }
            }, 5000);

            // run discovery
            isDiscovering = true;
            // add permission check before starting discovery
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                    .BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                // isDiscovering is already true even when the permission is missing and discovery
                // is not started. The delayed task clears it after 5 s.
                adapter.startDiscovery();
            }
        }
    }

    //endregion

    //region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and it is found again by fragmentTag.
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();

            // Begin the transaction
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, settingsFragment, fragmentTag);

            // Commit the transaction
            transaction.commit();
        } else {
            settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag(fragmentTag);

            // test if we were discovering devices
            Boolean wasDiscovering = savedInstanceState.getBoolean(discoveryKey, false);
            // onDestroy unregistered the previous receiver and cancelled discovery, so a recreated
            // activity that was discovering must start a new one.
            if (wasDiscovering) {
                isDiscovering = true;

                // Restart the discovery once the restored fragment is ready
                discoveryHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startDiscovery();
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering and cancelling here stops broadcasts from reaching a destroyed activity.
        if (discoveryReceiver != null) {
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }

        // Drop the pending stop task so it cannot end the discovery of a recreated activity
        discoveryHandler.removeCallbacksAndMessages(null);

        // stop discovering if required
        BluetoothAdapter adapter = BluetoothUtils.getEnabledAdapter();
        if (adapter != null && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is saved so a recreated activity knows whether to re-register the discovery
        // receiver.
        super.onSaveInstanceState(outState);

        // Save the isDiscovering flag
        outState.putBoolean(discoveryKey, isDiscovering);
    }
    //endregion

}
