package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.c2s.quickconnectapp.fragments.SingleScannerFragment;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import config.AppConfig;
import debug.DebugFlags;

/** Scanning a value for a form field: the code read comes back as "scan_value". (Waits for the whole tree to build.) */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DebugFlags.install(new AppConfig());
    }

    private ShadowActivity scan(String provider, Runnable device) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preference_scanner_provider_name", provider).commit();
        Intent start = ScannerActivity.createIntent(app, SingleScannerFragment.MODE_BARCODE, false);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, start).setup();
        device.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get());
    }

    @Test
    public void externalScannerBroadcastIsReturned() {
        ShadowActivity result = scan("2", () -> app.sendBroadcast(
                new Intent("shmaker.android.intent.action.SCANER_DECODE_DONE").putExtra("extra_decode_data", "PUMP-01")));
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("PUMP-01", result.getResultIntent().getStringExtra("scan_value"));
    }

    @Test
    public void codeSeenByTheCameraIsReturned() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity result = scan("0", () -> BarcodeDetector.present("PUMP-02"));
        assertEquals("PUMP-02", result.getResultIntent().getStringExtra("scan_value"));
    }
}
