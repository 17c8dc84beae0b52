package com.c2s.quickconnectapp.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.SignOutResponse;
import com.c2s.quickconnectapp.api.SynchronizeRepositoryResponse;

import app.support.DialogHelper;
import app.support.DownloadCache;
import app.support.NfcHelper;

import app.net2.ServiceStatus;

import app.AppComponent;
import quickconnect.R;

import app.callback2.MessageListener;

import app.core.BaseApplication;

import debug.DebugFlags;

import app.crashlog.CrashLogger;

import notify.ErrorNotifier;

import app.transfer.TransferDefaults;
import app.transfer.TransferCounters;

import java.net.HttpURLConnection;

/**
 * Base for the app's activities. It logs lifecycle steps when DebugFlags is on and handles
 * transfer callbacks only while resumed. It turns connectivityMonitor dispatch on in onResume and
 * off in onPause, and handles logout, synchronization and download results.
 */
public class QuickConnectBaseActivity extends AppCompatActivity
        implements DialogHelper.DialogCallbacks, QuickConnectWebAPIController.OnLogoutListener,
        QuickConnectWebAPIController.OnSynchronizeListener, MessageListener {

    /**
     * Built from the runtime class, so the logs name the concrete subclass.
     */
    protected String logTag = CrashLogger.classTag(this.getClass());

    private BroadcastReceiver transferReceiver;
    private NfcHelper connectivityMonitor;


    @Override
    protected void onDestroy() {
        CrashLogger.getInstance().logVerbose(logTag, "onDestroy");
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onDestroy Debut");
        }
            super.onDestroy();
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onDEstroy Fin");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onStart() {
        CrashLogger.getInstance().logVerbose(logTag, "onStart");
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onStart Debut");
        }

        super.onStart();
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onStart Fin");
        }

        // A new monitor is made on every onStart. It is null until the first onStart, which is why
        // onPause and onResume check for null.
        connectivityMonitor = new NfcHelper(this);
    }

    protected void setupToolbar(boolean enterTransition) {

        // replace action bar by a toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        if (enterTransition)
        {
            toolbar.collapseActionView();
        }

        setSupportActionBar(toolbar);
        // The layout must contain R.id.toolbar and R.id.MenuImage. A click on the icon reaches the
        // activity only if it implements View.OnClickListener.
        ImageView navigationIcon = (ImageView) findViewById(R.id.MenuImage);
        if( shouldShowNavigationIcon())
        {
        	navigationIcon.setVisibility(View.VISIBLE);
			if (this instanceof View.OnClickListener)
				navigationIcon.setOnClickListener((View.OnClickListener)this);
        }else
        {
        	navigationIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Default hides the icon. INVISIBLE still keeps its place in the layout.
     */
    protected boolean shouldShowNavigationIcon() {
		return false;
	}

	protected void onStop() {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onStop Debut");
        }

        super.onStop();
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onStop Fin");
        }
    }

    protected void onNewIntent(Intent intent) {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onNewItent");
        }

        super.onNewIntent(intent);
        handleNewScanIntent(intent);
    }

    public void handleNewScanIntent(Intent rfidIntent) {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onNewScanRFID");
        }
    }

    protected void onPause() {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onPause Debut");
        }

        // Every pause closes the dialog currently managed by DialogHelper.
        DialogHelper.dismissCurrentDialog();

        super.onPause();
        // The receiver registered in onResume is released here and nulled. Each resume therefore
        // registers exactly one new receiver, and broadcasts are only handled while resumed.
        if (transferReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(transferReceiver);
            transferReceiver = null;
        }
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onPause Fin");
        }

        if (connectivityMonitor != null && connectivityMonitor.isSupported(this)) {
            connectivityMonitor.disableDispatch(this);
        }
    }

    protected void onResume() {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onResume Debut");
        }

        super.onResume();
        transferReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTransferBroadcast(context, intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.c2s.quickconnect.service.TRANSFER_CALLBACK_ACTION");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(transferReceiver,
                intentFilter);

        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onResume Fin");
        }

        if (connectivityMonitor != null && connectivityMonitor.isSupported(this)) {
            connectivityMonitor.enableDispatch(this);
        }
    }

    protected void onRestart() {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onRestart Debut");
        }

        super.onRestart();

        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onRestart Fin");
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state
        DialogHelper.restoreState(savedInstanceState, this);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save state
        DialogHelper.saveState(savedInstanceState, this);

        super.onSaveInstanceState(savedInstanceState);
    }

    public void setUserAvatar(ImageView previewImage) {
        Bitmap customImage = BaseApplication.getAppIcon();
        if (customImage != null) {
            previewImage.setImageBitmap(customImage);
        } else {
            previewImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.generic_avatar, null));
        }
    }

    public void showNavigationMenu() {
        DialogHelper.showErrorDialog(this);
    }


    @Override
    public boolean onDialogDismissed(DialogInterface dialog, int requestCode) {
        // default dismiss behavior
        return true;
    }

    @Override
    public boolean onItemSelected(DialogInterface dialog, int requestCode, int option) {
        // Code 1 logs out. Code 6 clears dialog state and opens the system NFC settings. Other
        // codes do nothing, and true is always returned.
        if (requestCode == 1) {
            QuickConnectWebAPIController.getInstance().logout(this);
        } else if (requestCode == 6) {
            DialogHelper.reset();
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }
        return true;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int requestCode, int buttonClick) {

    }

    /**
     * For example, viewId 5 and id 2 give "android:switcher:5:2".
     */
    protected String makeViewPagerTag(int viewId, long id) {
        // Looks up the pager fragments need to change this logic if you are not using a FragmentViewPager
        // Such as the FragmentStatePagerAdapter
        return "android:switcher:" + viewId + ":" + id;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Settings returns true at once. Help, equipment and logout fall through to the superclass.
        if (itemId == R.id.action_settings) {
            SettingsActivity.start(this);
            return true;
        } else if (itemId == R.id.action_help) {
            DialogHelper.showInfoDialog(this);
        } else if (itemId == R.id.action_myequipment) {
            ScannedEquipmentActivity.start(this);
        } else if (itemId == R.id.action_logout) {
            DialogHelper.showAlertDialog(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * redirectToLogin
     *
     */
    protected void redirectToLogin() {
        LoginActivity.startWithOptions(this, true, false);
    }

    @Override
    public void onLogoutSuccess(SignOutResponse response) {
        // The activity finishes once login is opened, so going back does not return to it.
        LoginActivity.start(this);
        finish();
    }

    @Override
    public void onLogoutError(ErrorInformation error) {
        ErrorNotifier.showWarning(this, logTag, error.getDetailMessage());
    }

    @Override
    public void onSynchronizeSuccess(SynchronizeRepositoryResponse response, boolean syncFlag) {
        // Success only stops the rotation. The error path also puts back the idle icon.
        hideSyncAnimation(this);

        if (syncFlag) {
            // SUCCESS
            ErrorNotifier.showInfo(this, logTag, R.string.synchronization_success);
        }
    }

    @Override
    public void onSynchronizeError(ErrorInformation error, boolean syncFlag) {
        hideSyncAnimation(this);
        setSyncIconIdle(this);

        String message = getString(R.string.synchronization_error);

        // The detail is appended after "\n\r" only when it is not empty.
        if (error != null && !TextUtils.isEmpty(error.getDetailMessage())) {
            message += "\n\r" + error.getDetailMessage();
        }

        if (error != null) {
            resolveErrorMessage(error, message);
        } else {
            ErrorNotifier.showError(this, logTag, message);
        }
    }

    /**
     * error must not be null. On HTTP 401 the app state is reset with reset(false), the
     * session-expired text replaces the message, and login opens 1000 ms later. On HTTP 500 with
     * "pinning" in the detail, the pinning text is used. Otherwise the detail is used only when
     * the message is empty. The final message is always shown and returned.
     */
    public String resolveErrorMessage(ErrorInformation error, String message) {
        // handle 401 error code (authentication)
        if (error.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            BaseApplication.getInstance().reset(false);
            message = getString(R.string.session_expired);

            // redirect to login
            Handler handler = new Handler();
            // Runs after the delay, so the error shown below is displayed before the redirect.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redirectToLogin();
                }
            }, 1000);
        } else {
            if (error.getHttpCode() == 500 && error.getDetailMessage() != null
                    && error.getDetailMessage().contains("pinning")) {
                message = getString(R.string.ssl_pinning_error);
            } else if (TextUtils.isEmpty(message) && !TextUtils.isEmpty(error.getDetailMessage())) {
                message = error.getDetailMessage();
            }
        }

        // affichage du message d'erreur via notificateur propre à l'activité
        ErrorNotifier.showError(this, logTag, message);

        return message;
    }

    protected void startSynchronization() {
        // A locked synchronization starts nothing and shows no animation; only an info message
        // appears.
        if (!QuickConnectWebAPIController.isSynchroLocked()) {
            showSyncAnimation(this);
            QuickConnectWebAPIController.getInstance().Synchronize(this);
        } else {
            ErrorNotifier.showInfo(this, logTag, R.string.synchronization_locked);
        }
    }

    protected void onTransferBroadcast(Context context, Intent intent) {
        if (intent.getAction() == "com.c2s.quickconnect.service.TRANSFER_CALLBACK_ACTION") {
            // A missing mode gives -1, which matches neither transfer mode. A missing code counts
            // as Failed.
            int nTransferOrigin = intent.getIntExtra("com.c2s.quickconnect.service.TRANSFER_MODE", -1);
            String documentId = intent.getStringExtra("com.c2s.quickconnect.service.TRANSFER_DOCUMENTID");
            int nCode = intent.getIntExtra("com.c2s.quickconnect.service.TRANSFER_CODE", ServiceStatus.Failed.getCode());
            if (nTransferOrigin == TransferDefaults.pendingCount) {
                DownloadCache dc = new DownloadCache();
                // Any code other than Success shows the transfer error instead of opening the
                // file.
                if (nCode == ServiceStatus.Success.getCode()) {
                	dc.recordSize(documentId, 4);
                    // Lancement du viewer !
                    openTransferredFile(intent);
                } else {
                    dc.recordSize(documentId, 3);
                    showTransferError(context, intent);
                }
            }
            if (nTransferOrigin == TransferDefaults.maxConcurrent) {
                ServiceStatus.Failed.getCode();
            }
        }
    }

    protected void showTransferError(Context context, Intent intent) {
        String transferMessage = intent.getStringExtra("com.c2s.quickconnect.service.TRANSFER_MESSAGE");
        // Falls back to the generic transfer error text when the broadcast carries no message.
        if (TextUtils.isEmpty(transferMessage)) {
            transferMessage = context.getString(R.string.transfer_error);
        }

        ErrorNotifier.showWarning(context, logTag, transferMessage);
    }

    protected void openTransferredFile(Intent intent) {
        Uri localUri = Uri.parse(intent.getStringExtra("com.c2s.quickconnect.service.TRANSFER_CALLBACK_LOCAL_URI"));
        String contentType = intent.getStringExtra("com.c2s.quickconnect.service.TRANSFER_CALLBACK_CONTENT_TYPE");
        try {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setDataAndType(localUri, contentType);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            // When no viewer exists, the extension is taken from the last dot of the path,
            // including the dot. For example, "/x/report.pdf" gives ".pdf". A path without a dot,
            // or with an empty path, gives "*".
            String fileExt = "*";
            if (localUri != null) {
                String uriPath = localUri.getPath();
                if (!TextUtils.isEmpty(uriPath)) {
                    int dotIndex = uriPath.lastIndexOf(".");
                    fileExt = dotIndex >= 0 ? uriPath.substring(dotIndex) : "*";
                }
            } else {
                fileExt = "-";
            }
            String errorText = String.format(getString(R.string.no_application_to_open), fileExt);
            ErrorNotifier.showError(this, logTag, errorText);
        }
    }
    
    public void stopNfcIfActive() {
        if (AppComponent.getInstance().isNfcActive(this)) {
            AppComponent.getInstance().stopNfc();
        }
    }

    @Override
    public void onMessage(String downloadCallbackId, String downloadTargetPath) {
    	// Stays null when the extension has no known MIME type. The view intent then carries no
    	// type.
    	String contentType = null;
        try {
            contentType = getMimeTypeFromUrl(downloadTargetPath);
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setDataAndType(Uri.parse(downloadTargetPath), contentType);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            // For example, "/x/a.pdf" with type "application/pdf" gives
            // "/x/a.pdf[application/pdf]".
            String details = (downloadTargetPath == null ? "" : downloadTargetPath) + "[" + (contentType != null ? contentType : "") + "]";
            CrashLogger.getInstance().logWarning(logTag, "Aucune application pour ouvrir :" + details);
            String errorText = String.format(getString(R.string.no_application_to_open), contentType == null ? "" : contentType);
            ErrorNotifier.showError(this, logTag, errorText);
        }
    }

    @Override
    public void onPayload(MessageListener.Payload data) {
        new DownloadCache().startDownload(this, data.getMessage(), Uri.parse(data.getSource()), TransferCounters.counter);
    }
    
    /**
     * Maps the URL's extension to a MIME type through MimeTypeMap, for example "pdf" to
     * "application/pdf". Returns null when no type is known.
     */
    private String getMimeTypeFromUrl(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private void showSyncAnimation(final Activity activity) {
        ImageView icon = findSyncIcon(activity);
        if (icon != null) {
            icon.setImageResource(R.drawable.refresh_animation);
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
            icon.startAnimation(rotation);
        }
    }

    private void hideSyncAnimation(final Activity activity) {
        ImageView icon = findSyncIcon(activity);
        if (icon != null) {
            icon.clearAnimation();
        }
    }

    private void setSyncIconIdle(final Activity activity) {
        ImageView icon = findSyncIcon(activity);
        if (icon != null) {
            icon.setImageResource(R.drawable.refresh);
        }
    }

    /**
     * Sync feedback uses the MenuImage view inside the toolbar, the same view setupToolbar uses
     * for navigation. This returns null when the layout has no toolbar, so the sync helpers then
     * do nothing.
     */
    private ImageView findSyncIcon(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
        	return (ImageView)toolbar.findViewById(R.id.MenuImage);
        }

        return null;
    }
    
    public Activity getHostActivity() {
    	return this;
    }

	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public NfcHelper getConnectivityMonitor() {
		return connectivityMonitor;
	}
}
