/*
 * Runs one sync through SyncAdapter with a chosen frequency preference and reads the SyncResult it
 * fills. A frequency of -1 leaves the result untouched. With 120 the sync goes on, and because no
 * user is signed in it records one I/O exception and a delay before the next attempt.
 */
package com.c2s.quickconnectapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.c2s.quickconnect.QuickConnectApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The periodic sync: the "disabled" frequency stops it, any other one goes on to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class SyncAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SyncResult periodicSync(String frequency) {
        // Writes the frequency and zero sync windows to the default preferences file with commit,
        // so they are stored before onPerformSync reads them.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("preference_freq_synchro", frequency)
                .putString("preference_min_sync_window", "0").putString("preference_max_sync_window", "0").commit();
        SyncResult result = new SyncResult();
        new SyncAdapter(context, true).onPerformSync(new Account("alice@acme.test", "com.c2s.qc"), new Bundle(),
                SyncAdapter.AUTHORITY, null, result);
        return result;
    }

    @Test
    public void disabledFrequencySkipsThePeriodicSync() {
        // No I/O exception and no delay show that the sync stopped before doing any work.
        SyncResult result = periodicSync("-1");
        assertEquals(0, result.stats.numIoExceptions);
        assertEquals(0, result.delayUntil);
    }

    @Test
    public void enabledFrequencyGoesOnAndBacksOffWithoutASignedInUser() {
        SyncResult result = periodicSync("120");
        // Exactly one I/O exception and a positive delayUntil mark the failed attempt and its
        // back-off.
        assertEquals(1, result.stats.numIoExceptions);
        assertTrue(result.delayUntil > 0);
    }
}
