package com.c2s.quickconnectapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.c2s.quickconnectcore.exception.ExceptionHandleActivity;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;

import startup.StartupTasks;

import app.AppComponent;
import app.AppStrings;

/**
 * Activity used as the first entry point to handle deep links.
 */
public class SplashScreenActivity extends Activity {
    //region Members
    /** Indicates the currently displayed os dialog is for app permissions selection. */
    private boolean permissionDialogShowing;

    /** Temporarily retains the provided restored state for use after the permission dialog exits. */
    private Bundle savedState;
    //endregion

    /**
     * Request all permissions used across the app.
     *
     * @param activity the activity being created
     * @param requestDontShowAgain forwarded to the permission request
     * @return <code>true</code> if the permissions were all already granted and the activity
     * can proceed; <code>false</code> otherwise
     */
    public static boolean requestAppPermissions(Activity activity, boolean requestDontShowAgain) {
        // The whole list is requested at once. The method returns true only if every entry is
        // already granted.
        final String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_WIFI_STATE,
        };

        return BaseApplication.requestPermissions(activity, permissions, requestDontShowAgain);
    }

    //region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication app = BaseApplication.getInstance();
        // Without the application instance, the activity hands off an error message and returns
        // before any permission request or routing.
        if (app == null) {
            String message = getString(
                    AppStrings.error_app_not_initialized);
            ExceptionHandleActivity.start(this, message);
            return;
        }

        // Kept because onRequestPermissionsResult gets no Bundle but proceed still needs the
        // restored state.
        savedState = savedInstanceState;
        // False means a permission dialog is pending. proceed then runs from
        // onRequestPermissionsResult instead.
        if (!requestPermissionsIfNeeded(savedInstanceState)) {
            return;
        }

        proceed(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // proceed runs whatever grantResults contains, so denied permissions do not block the
        // launch.
        permissionDialogShowing = false;
        proceed(savedState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the flag stops a recreated activity, for example after rotation with the dialog
        // open, from requesting permissions a second time.
        outState.putBoolean("APP_PERMISSIONS_DIALOG_SHOWING", permissionDialogShowing);
    }
    //endregion

    /**
     * Request permissions if not done already.
     *
     * @param savedInstanceState
     * @return true if permissions requests are done/granted, false if not done yet
     */
    private boolean requestPermissionsIfNeeded(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            permissionDialogShowing = savedInstanceState.getBoolean(
                    "APP_PERMISSIONS_DIALOG_SHOWING", false);
            // A dialog was open before recreation, so no new request is made. The pending result
            // callback continues the launch.
            if (permissionDialogShowing) {
                return false;
            }
        }

        boolean result = requestAppPermissions(this, false);
        // True exactly when a request had to be shown.
        permissionDialogShowing = !result;
        return result;
    }

    /**
     * Continue launching the app after required permissions are present.
     *
     * @param savedInstanceState
     */
    private void proceed(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle notificationExtras = null;
        // Initialization runs only once per process. The launch intent's extras are handed to
        // component.initialize.
        boolean needRecreate = !BaseApplication.isInitialized();
        if (needRecreate) {
            if (intent != null) {
                notificationExtras = intent.getExtras();
            }

            AppComponent component = AppComponent.getInstance();
            component.initialize(this, notificationExtras);
            CrashLogger.getInstance().init();
            StartupTasks.run();
        }

        routeToNextScreen();
    }

    /**
     * Route to next screen following the splash launch.
     * This may imply login resumption, deep linking, etc.
     */
    private void routeToNextScreen() {
        // The login screen opens when either the app key or the "QCCookie" query parameter is null
        // or empty.
        if (TextUtils.isEmpty(BaseApplication.getAppKey()) ||
                TextUtils.isEmpty(BaseApplication.getQueryParam("QCCookie"))) {
            LoginActivity.start(this);
        } else {
            Intent intent = getIntent();
            // The action defaults to "" so the equals calls below never see null.
            String action = "";
            if(intent != null && (intent.getAction() != null)) {
                action = intent.getAction();
            }

            // OPEN_LIST_FORM and any unknown action both open the main screen.
            if(!action.equals("com.c2s.quickconnect.OPEN_LIST_FORM")) {
                // A null intent leaves the action as "", so only the main screen is reachable.
                if(intent != null && action.equals("com.c2s.quickconnect.OPEN_FORM")) {
                    // open the requested form
                    AppComponent.getInstance().openForm(this, intent);
                } else if(action.equals("com.c2s.quickconnect.OPEN_EQUIPMENT")) {
                    // open the requested equipment
                    AppComponent.getInstance().openEquipment(this, intent);
                } else {
                    // start the main activity
                    AppComponent.getInstance().openMain(this);
                }
            } else {
                // start the main activity
                AppComponent.getInstance().openMain(this);
            }

        }

        // The activity finishes in every branch so the splash screen does not stay in the back
        // stack.
        finish();
    }
}
