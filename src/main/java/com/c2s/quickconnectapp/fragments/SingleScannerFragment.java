/*
 * Acquires an equipment code from a camera barcode view, a hardware scanner receiver, a Bluetooth
 * scanner, an NFC reader or typed input, and forwards it to the listeners set by the host.
 * startScanner picks the source from the requested mode, the scanner provider setting and device
 * support, and puts the matching view into scanContainer. detachView and the stop methods tear
 * that view down again. Codes from the camera, NFC and a bound device go through deliverCode to
 * resultListener, while manual entry goes through onCodeScanned to codeListener. onCreateView must
 * have run before startScanner or stopScanner, since both use views it binds; scanMode is 0 while
 * nothing runs.
 */
package com.c2s.quickconnectapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.c2s.quickconnectapp.activities.QuickConnectBaseActivity;
import com.c2s.quickconnectapp.activities.ScannerActivity2;
import com.c2s.quickconnectapp.services.BluetoolsClientSPPService;

import app.bluetooth.BluetoothUtils;
import barcode.ScannerCallbacks;
import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import debug.DebugFlags;
import decoding.ScanResult;
import input.CodeListener;
import keyboard.KeyboardUtils;
import listeners.ScanResultListener;
import notify.ErrorNotifier;
import app.preferences.PreferenceStore;
import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;
import app.scanner.CameraPreviewView;
import app.scanner.LoadingView;
import app.ui2.SettingsFragment;
import app.support.FeatureIds;
import app.support.NfcHelper;

public class SingleScannerFragment extends BaseLogFragment implements ScannerCallbacks.Listener, View.OnClickListener, CodeListener {

	public static int						MODE_BARCODE			= 1;
	public static int						MODE_RFID				= 2;
	/**
	 * Holds MODE_BARCODE, MODE_RFID or 0; stopScanner sets 0, and onPause puts the previous mode
	 * back afterwards.
	 */
	private int								scanMode				= 0;
	private ViewGroup						scanContainer;
	private CameraPreviewView				cameraView;
	private LoadingView						nfcView;
	private TextView						statusView;
	private TextView						permissionView;
	private Button							modeButton;
	private EditText						codeInput;
	private ScanResultListener				resultListener;
	private CodeListener					codeListener;
	private final TextWatcher				codeWatcher				= new TextWatcher() {

																		@Override
																		public void beforeTextChanged(CharSequence s,
																				int start, int count, int after) {
																		}

																		@Override
																		public void onTextChanged(CharSequence s,
																				int start, int before, int count) {
																			// Every keystroke restarts the host's idle timer
																			// when the host is a ScannerActivity2.
																			if (getActivity() instanceof ScannerActivity2) {
																				((ScannerActivity2) getActivity()).resetIdleTimer();
																			}
																		}

																		@Override
																		public void afterTextChanged(Editable s) {
																		}
																	};
	/**
	 * Set only by the host through setScanEnabled; startScanner uses it to show or hide the mode
	 * button.
	 */
	private boolean							scanEnabled;
	private boolean							continuousScan;
	/**
	 * Passed to readNdefText when a tag is read, and null until setCodePrefix is called.
	 */
	private String							codePrefix				= null;
	/**
	 * Taken from the HID preference in tryConnectBluetooth. While true, a key-down action in
	 * codeInput submits the text through submitCode, because the device types codes into that
	 * field.
	 */
	private boolean							deviceBound				= false;
	private BluetoothDevice					selectedDevice;
	private boolean							busy					= false;
	private TextView.OnEditorActionListener	editorActionListener	= new TextView.OnEditorActionListener() {

																		@Override
																		public boolean onEditorAction(TextView v,
																				int actionId, KeyEvent event) {
																			// A key-down event sent while a device is bound
																			// counts as a device submission; without an event,
																			// only the IME Go action triggers a manual
																			// submission.
																			if (deviceBound && event != null
																					&& event.getAction() == KeyEvent.ACTION_DOWN) {
																				submitCode();
																				return true;
																			}
																			// clic sur bouton d'envoi de code
																			else if (EditorInfo.IME_ACTION_GO == actionId) {
																				submitManualCode();
																				return true;
																			}
																			return false;
																		}
																	};

	/**
	 * The status view is created once, sized to the container's current width and height, and then
	 * only its text changes until detachView drops it.
	 */
	private void showStatus(String info) {

		if (statusView == null) {
			statusView = new TextView(getActivity());
			statusView.setWidth(scanContainer.getWidth());
			statusView.setHeight(scanContainer.getHeight());
			statusView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			statusView.setGravity(Gravity.CENTER);
			scanContainer.addView(statusView);
		}
		statusView.setText(info);
	}

	private void stopCameraView() {
		if (cameraView != null) {
			if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "STOP QR CODE ");
			cameraView.stopCameraPreview();
			cameraView.onPause();
			cameraView.destroyDrawingCache();
		}
	}

	private void stopNfc() {
		// The reader is stopped only when it reports having started, so repeated stop calls do
		// nothing.
		if ((nfcView != null) && nfcView.getIsNFCStarted()) {
			if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "STOP RFID ");
			nfcView.stop();
		}
	}

	/**
	 * When scanMode is 0, neither branch matches and startScanner(0) starts no source; it only
	 * refreshes the mode button and the idle timer.
	 */
	private void toggleScanMode() {
		if (scanMode == MODE_BARCODE) {
			scanMode = MODE_RFID;
		}
		else if (scanMode == MODE_RFID) {
			scanMode = MODE_BARCODE;
		}
		startScanner(scanMode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "OnCreateView");
		View view = inflater.inflate(LayoutRes.fragment_single_scanner, container, false);
		scanContainer = (ViewGroup) view.findViewById(IdRes.scan_container);
		modeButton = (Button) view.findViewById(IdRes.mode_button);

		QuickConnectBaseActivity activity = getScannerActivity();
		if (activity != null) {
			NfcHelper nfc = activity.getConnectivityMonitor();
			// The mode switch is offered only when NFC is both supported and enabled; startScanner
			// later overrides this visibility from scanEnabled.
			if (nfc != null && nfc.isSupported(activity) && nfc.isNfcEnabled(activity)) {
				modeButton.setVisibility(View.VISIBLE);
				modeButton.setOnClickListener(this);
			}
			else {
				modeButton.setVisibility(View.GONE);
			}
		}
		codeInput = (EditText) view.findViewById(IdRes.code_input);
		View submitCode = view.findViewById(IdRes.submit_code);
		submitCode.setOnClickListener(this);
		codeInput.setOnEditorActionListener(editorActionListener);
		codeInput.addTextChangedListener(codeWatcher);

		return view;
	}

	@Override
	public void onDetach() {
		// Once the listeners are cleared, a late code reaching deliverCode restarts the scanner
		// instead of being delivered.
		setListeners(null, null);
		super.onDetach();
	}

	@Override
	public void onPause() {
		// The mode is saved around stopScanner, so getScanMode after a pause still reports the
		// mode that was running.
		int tmpScanMode = scanMode;
		stopScanner();
		scanMode = tmpScanMode;
		super.onPause();
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "onPause");
	}

	/**
	 * on passe par le thread ui pour le traitement du code du scan
	 */
	@Override
	public void onScanResult(final ScanResult result) {
		// Results arriving after the fragment has left a QuickConnectBaseActivity are dropped.
		Activity activity = getScannerActivity();

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "handleResult");
					deliverCode(result.text);
				}
			});
		}
	}

	@Override
	public void onCodeScanned(String code) {
		if (codeListener != null) {
			codeListener.onCodeScanned(code);
		}
	}

	@Override
	public void onFlashChanged(boolean continuous) {
		// The value is also read when the next CameraPreviewView is created in
		// showCameraOrPermission.
		continuousScan = continuous;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.submit_code) {
			submitManualCode();
		}
		if (v.getId() == IdRes.mode_button) {
			toggleScanMode();
		}
	}

	public int getScanMode() {
		return scanMode;
	}

	public boolean isContinuous() {
		// Continuous scanning is reported only in barcode mode; in RFID mode or while stopped it
		// is false.
		if (scanMode == MODE_BARCODE) {
			return continuousScan;
		}
		return false;
	}

	public void setContinuous(boolean continuous) {
		this.continuousScan = continuous;
	}

	public void setListeners(ScanResultListener theListener, CodeListener theCodeListener) {
		resultListener = theListener;
		codeListener = theCodeListener;
	}

	public void setScanEnabled(boolean scanEnabled) {
		this.scanEnabled = scanEnabled;
	}

	public void startScanner(int type) {
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "START SCANNER " + type);

		if (scanEnabled) {
			modeButton.setVisibility(View.VISIBLE);
			modeButton.setOnClickListener(this);
		}
		else {
			modeButton.setVisibility(View.GONE);
		}

		QuickConnectBaseActivity activity = getScannerActivity();
		if (activity != null) {
			NfcHelper nfc = activity.getConnectivityMonitor();
			// An RFID request falls back to barcode when the device lacks NFC support (the user is
			// prompted and the switch is hidden) or when the RFID feature is absent. If the
			// activity or its NfcHelper is missing, the support check is skipped.
			if (type == MODE_RFID) {
				if (nfc != null && !nfc.isSupported(activity)) {
					nfc.promptIfDisabled(activity);
					type = MODE_BARCODE;
					modeButton.setVisibility(View.GONE);
				}
				else if (!BaseApplication.hasFeature(FeatureIds.RFID)) {
					type = MODE_BARCODE;
				}
			}
		}

		// re-sync idle logout
		if (resultListener != null && resultListener instanceof ScannerActivity2) {
			((ScannerActivity2) resultListener).resetIdleTimer();
		}

		if (type == MODE_BARCODE) {

			detachView(nfcView);
			modeButton.setText(AppStrings.btn_mode_rfid);
			String scannerType = SettingsFragment.getScannerProviderName();
			// Provider "2" uses the hardware receiver and "1" uses Bluetooth. A failure in either
			// becomes "0", the camera; for example, "1" with no saved device shows the camera. Any
			// other value starts no source.
			if (scannerType.equals("2")) {
				if (!registerScannerReceiverOk()) {
					scannerType = "0";
				}
			}
			else if (scannerType.equals("1")) {
				if (!tryConnectBluetooth()) {

					scannerType = "0";
				}
			}

			if (scannerType.equals("0")) {
				showCameraOrPermission();
			}
			// The barcode mode is recorded even when no source started.
			scanMode = MODE_BARCODE;
		}
		else if (type == MODE_RFID) {
			// Barcode views are removed and stopped first so only the NFC view stays in the
			// container.
			detachView(statusView);
			detachView(permissionView);
			detachView(cameraView);

			modeButton.setText(AppStrings.btn_mode_scan);
			// A new view is created each time. Any earlier one, left by a pause or a restart in
			// RFID mode, is stopped and removed first.
			detachView(nfcView);
			nfcView = new LoadingView(activity);
			nfcView.start();
			scanContainer.addView(nfcView);
			scanMode = MODE_RFID;
		}
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "startCamera-type: " + type);
	}

	public void stopScanner() {

		// Views are stopped but stay in the container; only detachView removes them.
		KeyboardUtils.hideKeyboard(BaseApplication.getInstance(), codeInput.getWindowToken());

		stopNfc();
		stopCameraView();

		scanMode = 0;
		if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "stopCamera");
	}

	public void updateCodeFromRfid(Intent intent) {
		// Tags are read only while the NFC view is on screen, so an intent that arrives in barcode
		// mode is ignored.
		if (nfcView != null && nfcView.isShown()) {
			if (DebugFlags.verbose) CrashLogger.getInstance().logNotice(logTag, "updateCodeFromRFID");
			QuickConnectBaseActivity activity = getScannerActivity();
			if (activity != null && activity.getConnectivityMonitor() != null) {
				NfcHelper nfc = activity.getConnectivityMonitor();
				String code = nfc.readNdefText(intent, codePrefix);
				deliverCode(code);
			}
		}
	}

	private QuickConnectBaseActivity getScannerActivity() {
		FragmentActivity activity = getActivity();
		if ((activity != null) && (activity instanceof QuickConnectBaseActivity)) {
			return (QuickConnectBaseActivity) activity;
		}
		return null;
	}

	private boolean tryConnectBluetooth() {

		boolean result = false;

		// Nouvelle tentative de connexion bluetooth : je teste les erreurs
		// possibles, pas de device défini, device inaccessible, etc.
		String bluetoothDeviceServicePreference = PreferenceStore.getBluetoothDevice(BaseApplication.getInstance());

		// With no saved device, the error is shown and the scan-with-device setting is turned off,
		// and the caller falls back to the camera.
		if (TextUtils.isEmpty(bluetoothDeviceServicePreference)) {
			selectedDevice = null;
			result = false;
			handleBluetoothError(false);

		} // je vérifie si un scan avec le device auparavant paramétré n'a pas
		  // été défini à false dans les préférences
		else {

			boolean selected = PreferenceStore.isScanWithDevice(BaseApplication.getInstance());
			// The bound flag is taken from the preference before any check, and the final else
			// below resets it when the connection fails.
			deviceBound = PreferenceStore.isBluetoothDeviceHid(BaseApplication.getInstance());
			boolean verification = PreferenceStore.isBluetoothDeviceVerification(BaseApplication.getInstance());

			if (selected && !TextUtils.isEmpty(bluetoothDeviceServicePreference)) {
				// je vérifie si la preference sur la sauvegarde des deviceName
				// et addresse est bien structurée

				String[] tabDeviceServiceConfig = bluetoothDeviceServicePreference.split(" ¤ ");

				// The saved value must split into exactly three parts on " ¤ ", as in "name ¤ addr
				// ¤ svc"; any other count leaves result false.
				if (tabDeviceServiceConfig.length == 3) {
					final String deviceName = tabDeviceServiceConfig[0];
					final String address = tabDeviceServiceConfig[1];
					final String service = tabDeviceServiceConfig[2];

					// je vérifie si la chaine contient un nom et une adresse de
					// device
					if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(address)) {
						// je vérifie si le device existe bien en natif sur le
						// terminal
						BluetoothDevice device = BluetoothUtils.getDeviceByAddress(address);

						if (device != null) {
							result = true;
							if (deviceBound) {
								// A bound device is accepted only when verification is enabled and
								// the device reports connected; otherwise scan-with-device is
								// turned off, so later attempts fail early.
								if (!verification || !BluetoothUtils.isDeviceConnected(device)) {
									result = false;
									PreferenceStore.setScanWithDevice(BaseApplication.getInstance(), false);
								}
								else {
									selectedDevice = device;
								}
							}
							else {

								// The service is started without waiting; 5000 ms later the bond
								// is checked, and a failure stops the service and falls back to
								// the camera through handleBluetoothError(true).
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

									@Override
									public void run() {
										if (!BluetoothUtils.isBondedConnectedByAddress(address)) {

											// senseur bluetooth HS, on passe en
											// mode non BT
											if (getActivity() instanceof ScannerActivity2) {
												ScannerActivity2 scannerActivity = (ScannerActivity2) getActivity();
												scannerActivity.stopBluetoothService();
											}

											handleBluetoothError(true);
										}
									}
								}, 5000);
								selectedDevice = device;
							}
						}
					}
				}
			}

			// Success leads to the text-entry screen for a bound device and to the SPP service
			// otherwise.
			if (result && selectedDevice != null) {
				if (deviceBound) {
					showDeviceMessage();
				}
				else {
					startBluetoothService();
				}
			}
			else {
				result = false;
				deviceBound = false;
			}
		}
		return result;
	}

	private boolean registerScannerReceiverOk() {

		// Camera and message views are cleared so the scanner message is the only view shown.
		detachView(statusView);
		detachView(permissionView);
		detachView(cameraView);

		/*
		 * nous devons passer par l'activity pour pouvoir utiliser le PRanger.
		 */

		showStatus(getString(AppStrings.msg_pranger_scan));

		// Only a ScannerActivity2 host can register the receiver; with any other host, the caller
		// falls back to the camera, which also removes the message.
		if (getActivity() instanceof ScannerActivity2) {
			ScannerActivity2 displayActivity = (ScannerActivity2) getActivity();
			displayActivity.registerScannerReceiver();
			return true;
		}
		else {

			CrashLogger.getInstance().logInfo(logTag, "pas de scannerBaseActivity pour démarrage scan P-Ranger");
			return false;
		}
	}

	private void deliverCode(String code) {
		if (resultListener != null) resultListener.onCodeReceived(code);
		else {
			// With no result listener, the current mode restarts so scanning goes on.
			startScanner(scanMode);
		}
	}

	private void detachView(View view) {
		if (view != null) {
			// The camera and the NFC reader are stopped before removal, and each field is nulled,
			// so the next use builds a new view.
			if (view == cameraView) {
				stopCameraView();
				cameraView = null;
			}
			else if (view == nfcView) {
				stopNfc();
				nfcView = null;
			}
			else if (view == permissionView) {
				permissionView = null;
			}
			else if (view == statusView) {
				statusView = null;
			}
			scanContainer.removeView(view);
		}
	}

	private void showDeviceMessage() {

		detachView(statusView);
		detachView(permissionView);
		detachView(cameraView);

		// The field is cleared and focused so text typed by the bound device lands in codeInput.
		codeInput.setText("");
		codeInput.requestFocus();

		String deviceName = "";

		if (selectedDevice != null) {
			deviceName = selectedDevice.getName();
		}

		String text = String.format(getContext().getString(AppStrings.msg_instructions_bluetooth), deviceName);
		showStatus(text);

	}

	private void showCameraOrPermission() {
		detachView(statusView);
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Only the permission state is checked; without it a message is shown and no request is
		// made here.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			detachView(permissionView);

			// An existing camera view is reused and only resumed.
			if (cameraView == null) {
				cameraView = new CameraPreviewView(getActivity(), this, continuousScan);
				scanContainer.addView(cameraView);
			}
			cameraView.onResume();
		}
		else {
			if (permissionView == null) {
				permissionView = new TextView(getActivity());
				permissionView.setText(getResources().getString(AppStrings.msg_camera_permission));
				permissionView.setWidth(scanContainer.getWidth());
				permissionView.setHeight(scanContainer.getHeight());
				permissionView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				permissionView.setGravity(Gravity.CENTER);
				scanContainer.addView(permissionView);
			}
		}

	}

	private void startBluetoothService() {

		detachView(statusView);
		detachView(permissionView);
		detachView(cameraView);

		String deviceName = "";

		if (selectedDevice == null) {
			deviceName = "";
		}
		else {
			deviceName = selectedDevice.getName();
		}

		String text = String.format(getContext().getString(AppStrings.msg_instructions_bluetooth), deviceName);
		showStatus(text);

		// nous envoyons l'adresse mac du device à utiliser au service SPP
		if (!BluetoolsClientSPPService.isConnected) {

			// qc doit écouter les messages instenciation devicebluetooth
			if (getActivity() instanceof ScannerActivity2) {
				ScannerActivity2 displayActivity = (ScannerActivity2) getActivity();
				displayActivity.registerBluetoothReceiver();
			}

			Intent sppServiceIntent = new Intent();
			String packageName = getActivity().getPackageName();
			sppServiceIntent.setClassName(packageName, BluetoolsClientSPPService.serviceClassName);
			// The SPP service receives the device address as an extra; on Android O and later,
			// startForegroundService is required to start it from here.
			sppServiceIntent.putExtra("BLUETOOTH_MAC_ADDRESS", selectedDevice.getAddress());

			ComponentName serviceCompnent;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				serviceCompnent = getActivity().startForegroundService(sppServiceIntent);
			}
			else {
				serviceCompnent = getActivity().startService(sppServiceIntent);
			}

			// A null component means the platform found no such service in this package, which is
			// only logged.
			if (serviceCompnent == null) {
				CrashLogger.getInstance().logDebug(logTag,
						BluetoolsClientSPPService.serviceClassName + " non installé dans " + packageName);
			}
		}

	}

	public void submitManualCode() {
		// Typed codes go to codeListener through onCodeScanned, while submitCode sends them to
		// resultListener; in both methods, empty input only shows a toast and keeps the field.
		final String manualCode = codeInput.getText().toString();

		if (!TextUtils.isEmpty(manualCode)) {
			InputMethodManager imm = (InputMethodManager) codeInput.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

			onCodeScanned(manualCode);

			codeInput.getText()
					.clear();
		}
		else {
			Toast.makeText(getActivity(), "Aucun code d'équipement saisi.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void submitCode() {
		final String code = codeInput.getText().toString();
		if (!TextUtils.isEmpty(code)) {
			InputMethodManager imm = (InputMethodManager) codeInput.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

			deliverCode(code);

			codeInput.getText()
					.clear();
		}
		else {
			Toast.makeText(getActivity(), "Aucun code d'équipement saisi.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void setCodePrefix(String codePrefix) {
		this.codePrefix = codePrefix;
	}

	public boolean isDeviceBound() {
		// A device counts as bound only in barcode mode.
		if (scanMode == MODE_BARCODE) {
			return deviceBound;
		}
		else {
			return false;
		}
	}

	public void handleBluetoothError(boolean statusStartFailed) {

		String msg = null;

		// The unreachable-device message names selectedDevice; without a device, the not-defined
		// message is used.
		if (selectedDevice != null) {
			String deviceName = BluetoothUtils.getDeviceDisplayName(selectedDevice);

			msg = String.format(BaseApplication.getInstance().getString(AppStrings.bluetooth_device_unreachable), deviceName);
		}
		else {
			msg = BaseApplication.getInstance().getString(AppStrings.bluetooth_not_defined);
		}

		ErrorNotifier.showError(BaseApplication.getInstance(), logTag, msg);

		// Turning off scan-with-device makes the next tryConnectBluetooth fail at its settings
		// check, so the camera is used.
		PreferenceStore.setScanWithDevice(BaseApplication.getInstance(), false);

		// Only the delayed connection check passes true; the startup path leaves fallback to
		// startScanner.
		if (statusStartFailed) {
			showCameraOrPermission();
		}

	}
}
