/*
 * Runs ScannerActivity with each scanning source and checks that it finishes with the code it
 * read. scan writes the chosen provider to the default preferences, builds the activity for a mode
 * and lets the test feed a code through the source. It then idles until the activity finishes and
 * returns its shadow for reading the result. The sources covered are an external scanner's
 * broadcast, the camera's barcode detector, a paired Bluetooth reader and an NFC tag.
 */
package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.c2s.quickconnectapp.fragments.SingleScannerFragment;
import com.c2s.quickconnectapp.services.BluetoolsClientSPPService;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.core.BaseApplication;
import app.preferences.PreferenceStore;
import app.support.FeatureIds;
import config.AppConfig;
import debug.DebugFlags;

/** Scanning a value for a form field: the code read comes back as "scan_value". (Waits for the whole tree to build.) */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Default debug flags for every test, installed before any activity is built.
        DebugFlags.install(new AppConfig());
    }

    private ShadowActivity scan(String provider, Runnable device) throws InterruptedException {
        // Barcode mode is the default here, and the device action ignores the controller.
        return scan(provider, SingleScannerFragment.MODE_BARCODE, controller -> device.run());
    }

    private ShadowActivity scan(String provider, int mode, java.util.function.Consumer<ActivityController<ScannerActivity>> device) throws InterruptedException {
        // commit writes synchronously, so the activity sees the provider when it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preference_scanner_provider_name", provider).commit();
        Intent start = ScannerActivity.createIntent(app, mode, false);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, start).setup();
        device.accept(controller);
        // Up to 400 rounds of idling and a 5 ms sleep, about 2 seconds, for the code to arrive and
        // the activity to finish.
        for (int i = 0; i < 400 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Fails here if no code came back in time; otherwise the shadow exposes the result code
        // and intent.
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get());
    }

    @Test
    public void externalScannerBroadcastIsReturned() throws Exception {
        // The external scanner is driven by a broadcast whose extra carries the decoded text.
        ShadowActivity result = scan("2", () -> app.sendBroadcast(
                new Intent("shmaker.android.intent.action.SCANER_DECODE_DONE").putExtra("extra_decode_data", "PUMP-01")));
        // Only this test checks the result code; the others read the value alone.
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("PUMP-01", result.getResultIntent().getStringExtra("scan_value"));
    }

    @Test
    public void codeSeenByTheCameraIsReturned() throws Exception {
        // Camera permission is granted first so the camera source can start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Hands the detector "PUMP-02" as if the camera had seen it.
        ShadowActivity result = scan("0", () -> BarcodeDetector.present("PUMP-02"));
        assertEquals("PUMP-02", result.getResultIntent().getStringExtra("scan_value"));
    }

    @Test
    public void codeSentByTheBluetoothReaderIsReturned() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The reader is bonded under this address, which the stored device string below also
        // carries.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        PreferenceStore.setBluetoothDevice(app, "Reader \u00a4 00:11:22:33:44:55 \u00a4 Reader");
        // Scanning with a device is switched on, so the activity starts the Bluetooth service.
        PreferenceStore.setScanWithDevice(app, true);
        ShadowActivity result = scan("1", () -> {
            // Built from the intent the activity started, then created and given one start command
            // so that its connection thread exists.
            BluetoolsClientSPPService service = Robolectric.buildService(BluetoolsClientSPPService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
            // The connection thread and its socket are private fields, so reflection reaches the
            // socket to feed it input.
            try {
                // The reader's socket: it types the code and ends it with CR.
                Field thread = BluetoolsClientSPPService.class.getDeclaredField("connectThread");
                thread.setAccessible(true);
                Object connect = thread.get(service);
                Field socket = connect.getClass().getDeclaredField("socket");
                socket.setAccessible(true);
                // The value returned, "P-100", leaves out the CR terminator.
                shadowOf((BluetoothSocket) socket.get(connect)).getInputStreamFeeder().write("P-100\r".getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                // Reflection failures become assertion errors so the Runnable can rethrow them.
                throw new AssertionError(e);
            }
        });
        assertEquals("P-100", result.getResultIntent().getStringExtra("scan_value"));
    }

    @Test
    public void textOfAnNfcTagIsReturned() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        HashMap<String, Object> features = new HashMap<>();
        features.put(FeatureIds.RFID, true);
        // The RFID feature is saved as on before the scanner starts in RFID mode.
        BaseApplication.saveFeatures(features);
        // A text record with language "fr"; its text "V-7" is what must come back.
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("fr", "V-7"));
        ShadowActivity result = scan("0", SingleScannerFragment.MODE_RFID, controller -> {
            // Advances the main looper's clock by 200 ms so work posted with a delay at start runs
            // before the tag arrives.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // The tag reaches the running activity as a new intent carrying the NDEF message.
            controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                    .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
        });
        assertEquals("V-7", result.getResultIntent().getStringExtra("scan_value"));
    }
}
