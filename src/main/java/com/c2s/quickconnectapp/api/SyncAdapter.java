/*
 * Android sync adapter that keeps a periodic system sync registered for the first account of type
 * "com.c2s.qc". When the framework runs a sync, it decides whether to call
 * QuickConnectWebAPIController. A manual request goes startManualSync, then the account-creation
 * callback if no account exists, then launchManualSynch, then ensurePeriodicSync, and finally
 * either ContentResolver.requestSync or a direct controller call. A framework run goes
 * onPerformSync, then initializePreferences, then the frequency, hour-window and initialisation
 * checks, then synchronizeWithWebAPI, which calls wantNewSync on failure. The retry delay is
 * shared across runs and processes through the "preference_sync_backoff" preference, where -1
 * means no retry is pending.
 */
package com.c2s.quickconnectapp.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.support.TodoState;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.core.BaseApplication;

import util.DateUtils;
import util.IntegerConverter;

import app.crashlog.CrashLogger;

import app.ui2.SettingsFragment;

import app.AppComponent;

import debug.DebugFlags;

/**
 * Synchronize with WebAPI and C2S Library
 *
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Computed once when the class loads, so BaseApplication's instance must exist before this
     * class is first used; SynchonizeTrackingInfo uses the same authority to reach the content
     * provider.
     */
    public static final String AUTHORITY = BaseApplication.getInstance().getPackageName() + ".fileprovider";
    /**
     * This key/value pair is stored in the periodic sync's extras so ensurePeriodicSync can tell
     * its own periodic sync apart from others registered for the account.
     */
    public static final String APP_SYNC_KEY ="C2SAPP";
    public static final String APP_SYNC_VALUE ="QuickConnectAppSync";
    public static final String KEY_WITH_SYNC_ADAPTER = "WithSyncAdapter";
    private static String sTag = CrashLogger.classTag(SyncAdapter.class);

    private static final int FREQ_FOR_UNIT_TEST = 0;
    private ContentResolver mResolver;

    /**
     * When false, launchManualSynch calls the controller directly instead of going through the
     * framework; because it is a mutable static, a change applies to every later manual sync in
     * the process.
     */
    public static boolean mWithSyncAdapter = true;

    //Preferences levées au lancement
    private Date mLastSyncDate;
    /**
     * Hours of day, compared with Calendar.HOUR_OF_DAY, that bound automatic syncs;
     * initializePreferences reads them with defaults 6 and 22, and equal values turn the window
     * check off.
     */
    private int mMaxSyncWindow;
    private int mMinSyncWindow;
    /**
     * The last stored retry delay in seconds, or -1 when none is pending; any other value makes
     * onPerformSync skip the hour window, and wantNewSync doubles it.
     */
    private int mRetryingBackOff;
    private boolean mForceFlag;
    /**
     * Sync frequency in milliseconds; only its zero value is tested here.
     */
    private Long mCurrentFrequency;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mResolver = context.getContentResolver();
    }

    /**
     * Schedule the synchronization with the server.
     * All the synchronization parameters are set in Preferences.
     * Will be request if synchronization parameters changed.
     *
     * @param context       Application context
     * @param account       The account used for the synchronization
     * @param isForced      True: Force a sync right away
     */
    private static void ensurePeriodicSync(Context context, Account account, boolean isForced) {
        boolean needToRequestSync = true;
        Long syncFrequency = SettingsFragment.getSyncFrequency(context);
        // The frequency setting is in minutes, and multiplying by 60 gives seconds, the unit of
        // PeriodicSync.period and addPeriodicSync; for example, 15 becomes 900.
        Long configFrequency = syncFrequency * 60L;

        //Check if a periodic sync is already present for AUTHORITY
        for (PeriodicSync sync : ContentResolver.getPeriodicSyncs(account, AUTHORITY)) {
            Bundle extras = sync.extras;
            if (extras == null) continue;

            String appSyncKey = extras.getString(APP_SYNC_KEY);
            if (!TextUtils.isEmpty(appSyncKey) && appSyncKey.compareTo(APP_SYNC_VALUE) == 0) {
                //Retrieve current periodic sync
                if (sync.period == configFrequency) {
                    needToRequestSync = false;
                }
                // A frequency of 0 removes the existing periodic sync and also blocks adding it
                // back below.
                if (syncFrequency == 0L) {
                    ContentResolver.removePeriodicSync(account, AUTHORITY, extras);
                    needToRequestSync = false;
                }
                break;
            }
        }
        // Reached when no tagged periodic sync exists or its period differs; for a periodic sync
        // with the same account, authority and extras, the framework updates the period instead of
        // adding a second one.
        if (needToRequestSync && syncFrequency != 0L) {
            Bundle extras = new Bundle();
            extras.putString(APP_SYNC_KEY, APP_SYNC_VALUE);
            ContentResolver.setIsSyncable(account, AUTHORITY, 1);
            ContentResolver.addPeriodicSync(account, AUTHORITY, extras,configFrequency);
        }

        // Periodic syncs run only while both the global and the per-authority automatic sync are
        // on, so both are switched on here whatever the device setting was.
        if (!ContentResolver.getMasterSyncAutomatically()){
            ContentResolver.setMasterSyncAutomatically(true) ;
        }
        if (!ContentResolver.getSyncAutomatically( account,AUTHORITY)) {
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true) ;
        }

        // A forced request skips any backoff the framework applied, but it stays non-expedited and
        // still respects sync settings.
        if (isForced) {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, false);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, true);
            ContentResolver.requestSync(account, AUTHORITY, extras);
        }

    }
    /** Records a new backoff value (in seconds)
     *
     * Writes it to preferences.
     *
     */
    private void saveSyncBackOff(int duration) {
        // Stored as a string because initializePreferences reads it with getString and then parses
        // it; storing -1 clears the pending retry.
        SharedPreferences prefs = getDefaultSharedPreferencesMultiProcess(getContext());
        prefs.edit().putString("preference_sync_backoff", String.valueOf(duration)).apply();

    }
    /**
     * packageName + "_preferences" is the file behind the default shared preferences, so
     * SettingsFragment values are visible here; MODE_MULTI_PROCESS makes the sync process reload
     * the file instead of relying on a cached copy.
     */
    private static SharedPreferences getDefaultSharedPreferencesMultiProcess(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Creates the account with the app key as its name and the cookie as its auth token, then
     * starts the sync from the callback once the account exists.
     */
    private static void addNewAccountBeforeLaunchSync(final boolean immediately, final AccountManager accountManager, final String key, final String cookie) {
        Bundle b = new Bundle();
        b.putString(AccountManager.KEY_ACCOUNT_NAME, key);
        b.putString(AccountManager.KEY_AUTHTOKEN, cookie);

        // With no activity and no handler given, the callback runs on the main thread, and any
        // failure from getResult is only logged.
        accountManager.addAccount("com.c2s.qc", "Full access", null, b, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> value) {
                try {
                    Bundle bundle = value.getResult();
                    String myKey = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (!TextUtils.isEmpty(myKey)) {
                        // Re-entry passes withSynchro as false, so if the account is still not
                        // found, no second account creation is attempted.
                        startManualSync(immediately, false);
                    }
                } catch (Exception e) {
                    CrashLogger.getInstance().logInfo(sTag, "Accout création en erreur " + e.getLocalizedMessage());
                }
            }
        }, null);
    }

    /**
     * Top entry point to force synchronisation.
     * QCCookie must be set before calling this function.
     * @param withSynchro true, to create the account when none exists
     * @param immediately true, if the synchronisation must be do immediately
     */
    public static void startManualSync(boolean immediately, boolean withSynchro) {
        AppComponent appComponent = AppComponent.getInstance();
        AccountManager accountManager = AccountManager.get(appComponent);
        // Only the first account of this type is used, and its auth token is refreshed with the
        // current QCCookie before every manual sync.
        Account[] accounts = accountManager.getAccountsByType("com.c2s.qc");
        if (accounts.length > 0) {
            Account newAccount = accounts[0];
            String cookie = BaseApplication.getQueryParam("QCCookie");
            accountManager.setAuthToken(newAccount, "Full access", cookie);
            launchManualSynch(appComponent, newAccount, null, immediately);
        }else if (withSynchro){
            String key = BaseApplication.getAppKey();
            if (!TextUtils.isEmpty(key)) {
                try {
                    String cookie = BaseApplication.getQueryParam("QCCookie");
                    addNewAccountBeforeLaunchSync(immediately, accountManager, key, cookie);
                } catch (Exception e) {
                    CrashLogger.getInstance().logInfo(sTag, "addAccountExplicititly " + e.getLocalizedMessage());
                }
            }
        }
    }

    private static void launchManualSynch(Context context, Account account,  Bundle ExtraBundle, boolean isUrgent) {
        if (ExtraBundle == null) {
            ExtraBundle = new Bundle();
        }
        // initializePreferences reads the "force" extra to set mForceFlag, so manual syncs bypass
        // the frequency and hour-window checks; EXPEDITED follows isUrgent.
        ExtraBundle.putBoolean("force", true);
        ExtraBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, isUrgent);

        //Ensure that a periodic sync is set.
        ensurePeriodicSync(context, account, false);

        if (!mWithSyncAdapter) {
            CrashLogger.getInstance().logNotice(sTag, "Synchro without syncAdapter");
            // This path ignores ExtraBundle.
            QuickConnectWebAPIController.getInstance().Synchronize(null);
        } else {
            CrashLogger.getInstance().logNotice(sTag, "Synchro with syncAdapter");
            ContentResolver.requestSync(account, AUTHORITY, ExtraBundle);
        }
    }

    /**
     * This method will check if auto sync should be executed
     * @return True if sync should run
     */
    private boolean checkAutoSyncWindow(SyncResult syncResult) {
        /* No need to check Sync Parameters if the user wants a Sync 24/24 mode
        * i.e. Min Sync Window = Max Sync Window */
        if (mMinSyncWindow != mMaxSyncWindow) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            Calendar newCalendar;
            newCalendar = Calendar.getInstance(Locale.getDefault());
            int currentHours = calendar.get(Calendar.HOUR_OF_DAY);
            Random random = new Random();
            // Normal window, for example min 6 and max 22: before 06:00 the sync is pushed to
            // today at 06:0m:ss, with a random minute from 0 to 9 and second from 0 to 59; from
            // 06:00 to 21:59 it runs; from 22:00 it is pushed to the same time tomorrow.
            if (mMinSyncWindow < mMaxSyncWindow) {
                String sChecking;
                if (currentHours < mMinSyncWindow) {
                    newCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), mMinSyncWindow, random.nextInt(10), random.nextInt(60));
                    // delayUntil is expressed in seconds since the epoch, hence the division by
                    // 1000.
                    syncResult.delayUntil = newCalendar.getTime().getTime()/1000;
                    sChecking = DateUtils.formatDateTime(newCalendar.getTime());
                    sChecking = "Synchronisation auto en dehors des horaires. Synchro repoussée à " + sChecking;
                    CrashLogger.getInstance().logTrace(sTag, sChecking, 0, 5001);
                    return false;
                } else if (currentHours < mMaxSyncWindow) {
                    return true;
                } else {
                    // The date is built on today and then moved 24 hours forward, which gives the
                    // start of the window on the next day.
                    newCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), mMinSyncWindow, random.nextInt(10), random.nextInt(60));
                    //Add 1 days
                    newCalendar.add(Calendar.HOUR, 24);
                    syncResult.delayUntil = newCalendar.getTime().getTime()/1000;
                    sChecking = DateUtils.formatDateTime(newCalendar.getTime());
                    sChecking = "Synchronisation auto en dehors des horaires. Synchro repoussée à " + sChecking;
                    CrashLogger.getInstance().logTrace(sTag, sChecking, 0, 5001);
                    return false;
                }
            } else {
                // Window spanning midnight, for example min 22 and max 6: hours 0 to 5 and 22 to
                // 23 run, while hours 6 to 21 push the sync to today at 22:0m:ss.
                String sChecking;
                if (currentHours < mMaxSyncWindow) {
                    return true;
                } else if (currentHours < mMinSyncWindow) {
                    newCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), mMinSyncWindow, random.nextInt(10), random.nextInt(60));
                    syncResult.delayUntil = newCalendar.getTime().getTime()/1000;
                    sChecking = DateUtils.formatDateTime(newCalendar.getTime());
                    sChecking = "Synchronisation auto en dehors des horaires. Synchro repoussée à " + sChecking;
                    CrashLogger.getInstance().logTrace(sTag, sChecking, 0, 5001);
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Initialisation des préférences
     */
    private void initializePreferences(Bundle extras) {
        /* load required preferences */
        if (extras != null) {
            // The manual-sync extra or the "force" extra counts as forcing. Null extras mean an automatic sync.
            mForceFlag = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL) || extras.getBoolean("force");
        } else {
            mForceFlag = false;
        }
        SharedPreferences preferences = getDefaultSharedPreferencesMultiProcess(getContext());
        mCurrentFrequency = SettingsFragment.readSyncFrequency(preferences) * 60L * 1000L;
        // The window hours are stored as strings, and Integer.valueOf throws NumberFormatException
        // on a non-numeric value.
        mMinSyncWindow = Integer.valueOf(preferences.getString("preference_min_sync_window", "6"));
        mMaxSyncWindow = Integer.valueOf(preferences.getString("preference_max_sync_window", "22"));
        // An absent key yields the empty string, which is parsed with -1 as the fallback, meaning
        // no retry is pending.
        mRetryingBackOff = IntegerConverter.parseIntegerOrDefault(preferences.getString("preference_sync_backoff", ""), -1);

        if (DebugFlags.DEBUG) Log.d(sTag, String.format("mForceFlag=%1$b, mRetry=%2$d", mForceFlag, mRetryingBackOff));
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        boolean isSynchronizeDone;

        // This must run first, because every later check reads the fields it fills.
        initializePreferences(extras);

        //<editor-fold defaultstate="collapsed" desc="Vérification des préalables">
        // readSyncFrequency gives 0 for the "disabled" setting (-1).
        if (!mForceFlag && mCurrentFrequency == 0 /* disabled */) {
            CrashLogger.getInstance().logTrace(sTag, "Fréquence synchro auto désactivée", 0, 5001);
            return;
        }
        // While a retry is pending the hour window is skipped, so a retry due at 23:00 still runs
        // outside a 6 to 22 window.
        if (!mForceFlag && mRetryingBackOff == -1) {
            if (!checkAutoSyncWindow(syncResult)) {
                return;
            }
        }

        //Pas de synchro tant que l'application n'est pas initialisée
        if (TextUtils.isEmpty(BaseApplication.getAppKey()) || TextUtils.isEmpty(BaseApplication.getAppDeviceId()) || TextUtils.isEmpty(BaseApplication.getOrCreateSessionId())) {
            CrashLogger.getInstance().logTrace(sTag, "onPerformSync noKEY", 0, 5001);
            // If the app key, device id or session id is missing, a retry is scheduled through
            // wantNewSync instead of the run being dropped.
            wantNewSync(syncResult);
            return;
        }
        //</editor-fold>

        CrashLogger.getInstance().logTrace(sTag, "onPerformSync DEBUT", 0, 5001);

        TodoState state = TodoState.Ko;

        //<editor-fold defaultstate="collapsed" desc="Récupération des demandes de synchronisation">
        isSynchronizeDone = synchronizeWithWebAPI(syncResult);
        if (isSynchronizeDone) {
            state = TodoState.Ok;
        }

        //</editor-fold>
        CrashLogger.getInstance().logTrace(sTag, "onPerformSync FIN", 0, 5001);

    }

    /**
     * Synchronize2WebServer using QuickConnectWebAPIController
     * @return true if the synchronization succeeded
     */
    private boolean synchronizeWithWebAPI(SyncResult syncResult) {
        boolean result = false;
        try {
            syncResult.stats.numUpdates = 0;
            QuickConnectWebAPIController myC2SLibrary = QuickConnectWebAPIController.getInstance();

            Activity mainActivity = AppComponent.getCurrentActivity();
            boolean overrideMutex = mForceFlag;
            // If the foreground activity implements OnSynchronizeListener, it is passed as the
            // listener with the mutex override set to false; otherwise the force flag alone
            // decides the override.
            if (mainActivity instanceof QuickConnectWebAPIController.OnSynchronizeListener) {
                CrashLogger.getInstance().logTrace(sTag, "onPerformSync with listener", 0, 5001);
                result = myC2SLibrary.SynchronizeFromSyncAdapter((QuickConnectWebAPIController.OnSynchronizeListener) (mainActivity), false);
            } else {
                CrashLogger.getInstance().logTrace(sTag, "onPerformSync no listener", 0, 5001);
                result = myC2SLibrary.SynchronizeFromSyncAdapter(null, overrideMutex);
            }
            // A false result or any exception leads to wantNewSync. Success stores -1, so the next
            // automatic run checks the hour window again and a later failure starts again at 30
            // seconds.
            if (!result) {
                wantNewSync(syncResult);
            } else {
                result = true;
                saveSyncBackOff(-1);
            }

        } catch (Exception ex) {
            CrashLogger.getInstance().logFailure(sTag, "getDataFromServer", ex, 5001);
            wantNewSync(syncResult);
        }
        return result;
    }

    /**
     * Postpones the next sync: 30 seconds at first, then twice the previous backoff.
     */
    private void wantNewSync(SyncResult syncResult) {
        int delay;
        // For example, the first failure waits 30 s, then 60, 120 and 240, because each delay is
        // saved and read back as mRetryingBackOff by the next run.
        if (mRetryingBackOff == -1) {
            delay = 30;
        } else {
            delay = mRetryingBackOff * 2;
        }
        Calendar backoffCalendar = Calendar.getInstance(Locale.getDefault());
        backoffCalendar.add(Calendar.SECOND, delay);
        syncResult.delayUntil = backoffCalendar.getTime().getTime() / 1000;

        // Counting an I/O exception marks the result as a soft error for the framework.
        syncResult.stats.numIoExceptions++;

        String log = "WantNewSync. Synchro repoussée à " + DateUtils.formatDateTime(backoffCalendar.getTime());
        CrashLogger.getInstance().logMetric(sTag, log, 0, 5001);

        // Saving the delay is what lets the next failed run double it.
        saveSyncBackOff(delay);
    }
}
