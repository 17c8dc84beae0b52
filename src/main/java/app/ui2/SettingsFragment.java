/*
 * Preference screen that also serves as a static reader for several settings (display mode, sync
 * frequency, RFID, QR code, scanner provider) used elsewhere. Switch changes pass through
 * onPreferenceChange, which can refuse them. Bluetooth device choice starts with a click that sets
 * askToShowDevices and starts discovery on the hosting SettingsActivity. Discovered devices arrive
 * through clearDiscoveredDevices and addDiscoveredDevice, and refreshBluetoothIfRequested then
 * opens the chooser. The chosen device is stored through PreferenceStore, and the remove, verify
 * and scan-with-device entries are added to or removed from the Bluetooth category to match that
 * stored value. Device lists and dialog state survive recreation through onSaveInstanceState and
 * onCreate.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.c2s.quickconnectapp.activities.BluetoothDeviceVerifyActivity;
import com.c2s.quickconnectapp.activities.SettingsActivity;
import com.c2s.quickconnectapp.activities.SplashScreenActivity;
import com.c2s.quickconnectcore.preferences.CustomUserProfilePreference;

import base.BasePreferenceFragment;
import app.bluetooth.BluetoothUtils;
import app.core.BaseApplication;
import app.preferences.PreferenceStore;
import app.preferences.UserParameter;
import app.support.DialogHelper;
import app.support.NfcHelper;

import debug.DebugFlags;

import util.BooleanConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.AppComponent;
import app.AppStrings;
import resources.FieldSettings;

public class SettingsFragment extends BasePreferenceFragment implements
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    private PreferenceCategory bluetoothCategory;
    private Activity activity;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set when the chooser is shown and cleared on selection. onSaveInstanceState saves the
     * dialog's real showing state instead of this field.
     */
    private boolean dialogShowing = false;
    private AlertDialog deviceDialog;
    /**
     * Bonded devices keyed by address, so the same device restored twice or bonded once stays one
     * entry. Null until restored or loaded by loadBondedDevices.
     */
    private HashMap<String, BluetoothDevice> bondedDevices;
    /**
     * Devices offered in the chooser. List order is the order of the dialog items, so a clicked
     * index maps straight back to a device here.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * True between a click on the device entry and the next time the chooser is shown; it is saved
     * so a pending request survives recreation.
     */
    private boolean askToShowDevices = false;

    private SwitchPreference qrCodePref;
    private Preference scannerProviderPref;
    private SwitchPreference rfidPref;
    private SwitchPreference displayModePref;
    private SwitchPreference secondaryPref;
    private SwitchPreference tertiaryPref;
    private Preference permissionsPref;

    private Preference bluetoothPref;
    private Preference bluetoothDevicePref;
    private Preference bluetoothVerifyPref;
    private Preference bluetoothRemovePref;

    private SwitchPreference scanWithDevicePref;

    @Override
    protected void addPreferences()
    {
        addPreferencesFromResource(FieldSettings.settings);
    }

    @Override
    protected void onSetup() {}

    @Override
    protected void onTeardown() {}

    /**
     * Summaries come from live values instead of stored text for three keys: the API entry shows
     * BaseApplication.getSecretKey(), the app entry shows the version string, and the device entry
     * shows the name extracted from the stored serialized device. An unknown or empty key keeps
     * the default summary, and so does a failed version lookup.
     */
    @Override
    protected String getPreferenceSummary(Preference preference, String defaultSummary)
    {
        String key = preference.getKey();
        String value = defaultSummary;
        if (!TextUtils.isEmpty(key)) {
            if (key.compareTo("preference_appinfos_api") == 0) {
                value = BaseApplication.getSecretKey();
            }
            else if (key.compareTo("preference_appinfos_app") == 0) {
                try {
                    value = getAppVersionInfo();
                } catch (PackageManager.NameNotFoundException e) {}
            }
            else if (key.compareTo(PreferenceStore.bluetoothDeviceKey) == 0) {
                String device = PreferenceStore.getBluetoothDevice(BaseApplication.getInstance());
                String name = BluetoothUtils.extractDeviceName(device);
                value = name;
            }
        }
        return value;
    }

    /**
     * Builds the summary from the package's versionName and the build variant. The call needs the
     * fragment to be attached, since it reads getActivity().
     */
    private String getAppVersionInfo() throws PackageManager.NameNotFoundException
    {
        return String.format("QuickConnect App v%1$s %2$s",
            getActivity()
            .getApplicationContext()
            .getPackageManager().getPackageInfo(
                getActivity().getPackageName(), 0).versionName, AppComponent.getBuildVariant());
    }

    /**
     * Maps the switch to an int: checked, or never set (the default is true), gives 1; unchecked
     * gives 0.
     */
    public static int getDisplayMode()
    {
        Context ctx = BaseApplication.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs.getBoolean("preference_display_mode", true)) {
            return 1;
        }
        return 0;
    }

    public static Long getSyncFrequency(Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return readSyncFrequency(prefs);
    }

    /**
     * Reads the stored frequency string and clamps it. For example "1" becomes 2, "600" becomes
     * 480, and "-1" becomes 0, which is the only way to get a value below 2. A non-numeric stored
     * string makes Long.parseLong throw NumberFormatException.
     */
    public static Long readSyncFrequency(SharedPreferences prefs)
    {
        // When nothing is stored, the default is "20" in test mode and "120" otherwise.
        Long freq = Long.parseLong(prefs.getString(
            "preference_freq_synchro",
            DebugFlags.getInstance().isTestMode() ? "20" : "120"));
        if (freq == null) {
            freq = 120L;
        }
        else if (freq == -1L) {
            freq = 0L;
        }
        else if (freq < 2L) {
            freq = 2L;
        }
        else if (freq > 480L) {
            freq = 480L;
        }
        return freq;
    }

    public static boolean isRfidEnabled()
    {
        Context ctx = BaseApplication.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean("preference_rfid", false);
    }

    public static boolean isQrCodeEnabled()
    {
        Context ctx = BaseApplication.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean("preference_qrcode", true);
    }

    /**
     * Returns the stored string, or "0" when no provider was chosen.
     */
    public static String getScannerProviderName()
    {
        Context ctx = BaseApplication.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("preference_scanner_provider_name", "0");
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Kept so the chooser dialog can be built with this activity even during onCreate
        // restoration.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every preference lookup below expects its key to exist in the resource loaded by
        // addPreferences. A missing key gives null and fails on the first listener call.
        bluetoothAdapter = BluetoothUtils.getEnabledAdapter();

        qrCodePref = (SwitchPreference) findPreference("preference_qrcode");
        scannerProviderPref = findPreference("preference_scanner_provider_name");
        rfidPref = (SwitchPreference) findPreference("preference_rfid");
        displayModePref = (SwitchPreference) findPreference("preference_display_mode");

        secondaryPref = (SwitchPreference) findPreference(PreferenceStore.sortInboxFormToCompleteKey);
        tertiaryPref = (SwitchPreference) findPreference(PreferenceStore.sortInboxTodoListKey);

        permissionsPref = findPreference("preference_permissions");

        bluetoothPref = findPreference("preference_bluetooth");
        bluetoothDevicePref = findPreference("preference_bluetooth_device");
        bluetoothVerifyPref = findPreference("preference_bluetooth_verify");
        bluetoothRemovePref = findPreference("preference_bluetooth_remove");

        bluetoothCategory = (PreferenceCategory) findPreference("preference_category_bluetooth");
        scanWithDevicePref = (SwitchPreference) findPreference("preference_scan_with_device");

        // Restoration runs after the preferences are looked up, because showDeviceChooser, if
        // triggered here, updates bluetoothDevicePref when an item is picked.
        if (savedInstanceState != null) {
            // load the bonded devices if any
            BluetoothDevice[] bonded = (BluetoothDevice[]) savedInstanceState.getParcelableArray("BONDED_DEVICES");
            if (bonded != null) {
                if (bondedDevices == null) {
                    bondedDevices = new HashMap<>();
                }
                for (BluetoothDevice device : bonded) {
                    bondedDevices.put(device.getAddress(), device);
                }
            }
            // load the found device if any
            BluetoothDevice[] found = (BluetoothDevice[]) savedInstanceState.getParcelableArray("FOUND_DEVICES");
            if (found != null) {
                if (foundDevices == null) {
                    foundDevices = new ArrayList<>();
                }
                foundDevices.addAll(Arrays.asList(found));
            }
            // if the dialog popup was restored, re-create it
            dialogShowing = savedInstanceState.getBoolean("DIALOG_IS_SHOWING", false);
            // Reopens the chooser when it was visible at save time; this also resets
            // askToShowDevices, which is then overwritten from the bundle on the next line.
            if (dialogShowing) {
                showDeviceChooser();
            }
            askToShowDevices = savedInstanceState.getBoolean("ASK_TO_SHOW_DEVICES", false);
        }

        permissionsPref.setOnPreferenceClickListener(this);

        bluetoothPref.setOnPreferenceClickListener(this);
        bluetoothVerifyPref.setOnPreferenceClickListener(this);
        bluetoothRemovePref.setOnPreferenceClickListener(this);

        // Without the NFC feature the RFID switch is greyed out and gets no change listener, so
        // the NFC check in onPreferenceChange never runs for it.
        if (!new NfcHelper(getActivity()).isNfcFeatureEnabled()) {
            rfidPref.setEnabled(false);
        }
        else {
            rfidPref.setOnPreferenceChangeListener(this);
        }
        scanWithDevicePref.setOnPreferenceChangeListener(this);
        qrCodePref.setOnPreferenceChangeListener(this);
        displayModePref.setOnPreferenceChangeListener(this);
        secondaryPref.setOnPreferenceChangeListener(this);
        tertiaryPref.setOnPreferenceChangeListener(this);

        // Each user parameter becomes a read-only entry in the basic category, titled with the
        // parameter name and summarised with its value.
        if (BaseApplication.getUserParams() != null) {
            PreferenceCategory basicCategory =
                (PreferenceCategory)findPreference("preference_category_basic");
            for (Map.Entry<String, UserParameter> entry :
                BaseApplication.getUserParams().entrySet()) {
                UserParameter param = entry.getValue();
                Preference pref = new CustomUserProfilePreference(BaseApplication.getInstance());
                pref.setTitle(param.name);
                String d;
                // type 1 holds a boolean value
                if (param.type != 1) {
                    d = param.value;
                }
                else {
                    // A positive valueInt means true, so 1 shows the localized true and 0 or a
                    // negative value shows false.
                    boolean b = param.valueInt > 0;
                    d = BooleanConverter.localizedBoolean(b);
                }
                pref.setSummary(d);
                basicCategory.addPreference(pref);
            }
        }
    }

    @Override
    public void onResume()
    {
        // The adapter is fetched again on each resume, because Bluetooth may have been switched on
        // or off while the screen was away.
        bluetoothAdapter = BluetoothUtils.getEnabledAdapter();
        if (bluetoothAdapter != null) {
            bluetoothDevicePref.setEnabled(true);
            bluetoothDevicePref.setOnPreferenceClickListener(this);
            updateRemovePref();
            updateVerifyPref();
            updateScanWithDevicePref();
        }
        else {
            // With no adapter, the device entry stays visible but disabled, and the entries that
            // only make sense with a device are removed.
            bluetoothDevicePref.setEnabled(false);
            bluetoothCategory.removePreference(bluetoothRemovePref);
            bluetoothCategory.removePreference(bluetoothVerifyPref);
            bluetoothCategory.removePreference(scanWithDevicePref);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Empty collections are not written, so on restore the matching getParcelableArray returns
        // null and the list is left as it was.
        if (bondedDevices != null && !bondedDevices.isEmpty()) {
            outState.putParcelableArray("BONDED_DEVICES",
                bondedDevices.values().toArray(new BluetoothDevice[]{}));
        }
        if (foundDevices != null && !foundDevices.isEmpty()) {
            outState.putParcelableArray("FOUND_DEVICES",
                foundDevices.toArray(new BluetoothDevice[]{}));
        }
        outState.putBoolean("ASK_TO_SHOW_DEVICES", askToShowDevices);
        // Uses the dialog's real showing state, so a dialog the user already dismissed is not
        // reopened on restore.
        outState.putBoolean("DIALOG_IS_SHOWING", deviceDialog != null && deviceDialog.isShowing());
    }

    @Override
    public void onDestroy()
    {
        // Dismissing here keeps the dialog from outliving the fragment; the reference is cleared
        // either way.
        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        }
        deviceDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Returns the permission request result directly, skipping the shared return false at the
        // end.
        if (preference == permissionsPref) {
            return SplashScreenActivity.requestAppPermissions(getActivity(), true);
        }

        if (preference == bluetoothPref) {
            // show device bluetooth settings dialog
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        }
        else if (preference == bluetoothVerifyPref) {
            // start the device verification
            String device = PreferenceStore.getBluetoothDevice(BaseApplication.getInstance());
            PreferenceStore.setBluetoothDeviceVerification(BaseApplication.getInstance(), false);
            // The stored value is name, address and alias joined by a separator. Verification runs
            // only when the separator is present, and verification is reset to false first.
            if (!TextUtils.isEmpty(device) && device.contains(" \u00a4 ")) {
                String[] dev = device.split(" \u00a4 ");
                String name = dev[0];
                String address = dev[1];
                String alias = dev[2];
                // The HID flag is recomputed from the address, and the verify activity starts only
                // for devices that need it and have both a name and an address.
                if (BluetoothUtils.isAudioVideoDeviceByAddress(address)) {
                    // the device needs the verification step
                    PreferenceStore.setBluetoothDeviceHid(BaseApplication.getInstance(), true);
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
                        BluetoothDeviceVerifyActivity.start(this.getActivity(), name, alias, address);
                    }
                }
                else {
                    // no verification needed
                    PreferenceStore.setBluetoothDeviceHid(BaseApplication.getInstance(), false);
                }
            }
        }
        else if (preference == bluetoothDevicePref) {
            // open list when the device discovery is done
            askToShowDevices = true;
            // and meanwhile show a progress dialog
            if (getActivity() instanceof SettingsActivity) {
                // The progress dialog and discovery start only when hosted by SettingsActivity. In
                // any other host the flag is set but nothing is shown until
                // refreshBluetoothIfRequested is called.
                DialogHelper.showProgressDialog(getActivity());
                ((SettingsActivity) getActivity()).startDiscovery();
            }
        }
        else if (preference == bluetoothRemovePref) {
            // remove the associated device
            PreferenceStore.setBluetoothDevice(BaseApplication.getInstance(), "");
            // Clearing the device also clears its verification and the scan-with-device option.
            // The updates that follow then remove the verify, scan-with-device and remove entries,
            // because the stored device is now empty.
            PreferenceStore.setBluetoothDeviceVerification(BaseApplication.getInstance(), false);
            // unsetting device means unsetting scan-with-device option
            PreferenceStore.setScanWithDevice(BaseApplication.getInstance(), false);
            updateVerifyPref();
            // updating the scan-with-device switch
            updateScanWithDevicePref();
            bluetoothDevicePref.setSummary("");
            updateRemovePref();
        }
        // Returning false leaves the default click handling to the framework.
        return false;
    }

    /**
     * The verify entry is visible only when a device is stored, it is flagged HID, and it is not
     * yet verified; every other combination removes it.
     */
    private void updateVerifyPref()
    {
        String device = PreferenceStore.getBluetoothDevice(BaseApplication.getInstance());
        if (TextUtils.isEmpty(device)) {
            bluetoothCategory.removePreference(bluetoothVerifyPref);
        }
        else {
            boolean isHid = PreferenceStore.isBluetoothDeviceHid(BaseApplication.getInstance());
            boolean isVerified = PreferenceStore.isBluetoothDeviceVerification(
                BaseApplication.getInstance());
            if (!isHid || isVerified) {
                bluetoothCategory.removePreference(bluetoothVerifyPref);
            }
            else {
                bluetoothCategory.addPreference(bluetoothVerifyPref);
            }
        }
    }

    /**
     * The remove entry is shown exactly when a device string is stored.
     */
    private void updateRemovePref()
    {
        String device = PreferenceStore.getBluetoothDevice(BaseApplication.getInstance());
        if (TextUtils.isEmpty(device)) {
            bluetoothCategory.removePreference(bluetoothRemovePref);
        }
        else {
            bluetoothCategory.addPreference(bluetoothRemovePref);
        }
    }

    /**
     * Same rule as the remove entry: visible only while a device is stored.
     */
    private void updateScanWithDevicePref()
    {
        String device = PreferenceStore.getBluetoothDevice(BaseApplication.getInstance());
        if (TextUtils.isEmpty(device)) {
            bluetoothCategory.removePreference(scanWithDevicePref);
        }
        else {
            bluetoothCategory.addPreference(scanWithDevicePref);
        }
    }

    /**
     * Empties the list in place so that the next chooser shows only devices from the new
     * discovery.
     */
    public void clearDiscoveredDevices()
    {
        if (foundDevices != null) {
            foundDevices.clear();
        }
        else {
            foundDevices = new ArrayList<>();
        }
    }

    /**
     * Only discovered devices that are already bonded are kept. The bonded map is loaded lazily on
     * first use, and a device already in the list is not added twice.
     */
    public void addDiscoveredDevice(BluetoothDevice device)
    {
        if (bondedDevices == null) {
            loadBondedDevices();
        }
        if (bondedDevices.containsKey(device.getAddress())) {
            if (!foundDevices.contains(device)) {
                foundDevices.add(device);
            }
        }
    }

    /**
     * The listener runs before the new value is saved, so isChecked() still returns the old state.
     * Returning false rejects the change.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue)
    {
        if (pref == qrCodePref) {
            // Turning QR code on (the old state is off) switches RFID off.
            if (qrCodePref.isChecked() == false) {
                rfidPref.setChecked(false);
            }
        }
        if (pref == rfidPref) {
            // Turning RFID on while NFC is disabled prompts the user to enable NFC and rejects the
            // switch, which stays off.
            if (!rfidPref.isChecked()) {
                // when activating, check that NFC is enabled, else prompt for it
                // and refuse the change
                Activity activity = getActivity();
                NfcHelper nfcHelper = new NfcHelper(activity);

                if(!nfcHelper.isNfcEnabled(activity)) {
                    nfcHelper.promptIfDisabled(activity);
                    return false;
                }
            }
            // Once RFID is accepted as turning on, QR code is switched off, so the two switches
            // are never turned on together through this listener.
            if (!rfidPref.isChecked()) {
                qrCodePref.setChecked(false);
            }
        }
        if (pref == displayModePref) {
            if (!displayModePref.isChecked()) {
                displayModePref.setChecked(false);
            }
        }
        if (pref == secondaryPref) {
            if (!secondaryPref.isChecked()) {
                secondaryPref.setChecked(false);
            }
        }
        if (pref == tertiaryPref) {
            if (!tertiaryPref.isChecked()) {
                tertiaryPref.setChecked(false);
            }
        }
        if (pref == scanWithDevicePref) {
            if (!scanWithDevicePref.isChecked()) {
                scanWithDevicePref.setChecked(false);
            }
        }
        // Any change not rejected above is accepted and saved.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(
        SharedPreferences preferences, String key)
    {
    }

    /**
     * Always replaces the bonded map. When there are bonded devices, the currently connected
     * bonded devices are also appended to foundDevices without a duplicate check, which seeds the
     * chooser when no discovery results exist.
     */
    private void loadBondedDevices()
    {
        bondedDevices = new HashMap<>();
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
            if (bonded != null && !bonded.isEmpty()) {
                for (BluetoothDevice device : bonded) {
                    bondedDevices.put(device.getAddress(), device);
                }
                List<BluetoothDevice> connected =
                    BluetoothUtils.getConnectedBondedDevices();
                if (connected != null && !connected.isEmpty()) {
                    foundDevices.addAll(connected);
                }
            }
        }
    }

    /**
     * With Bluetooth on, opens the chooser. With it off, the whole Bluetooth category is replaced
     * by a single entry saying Bluetooth is disabled. With no adapter, only the settings entry is
     * disabled.
     */
    public void refreshBluetoothList()
    {
        if (bluetoothAdapter != null) {
            PreferenceCategory category =
                (PreferenceCategory)findPreference("preference_category_bluetooth");

            if (bluetoothAdapter.isEnabled()) {
                showDeviceChooser();
            }
            else {
                // removeAll drops every entry in the category, including those that the update
                // helpers would later add back.
                category.removeAll();
                Preference pref = new CustomUserProfilePreference(BaseApplication.getInstance());
                pref.setTitle(BaseApplication.getInstance()
                        .getString(AppStrings.bluetoothDisabled));
                category.addPreference(pref);
            }
        }
        else {
            bluetoothPref.setEnabled(false);
        }
    }

    private void showDeviceChooser()
    {
        List<String> names = new ArrayList<>();
        List<String> addresses = new ArrayList<>();
        // An empty list falls back to connected bonded devices, so the dialog can still open with
        // no discovery results; it may still be empty.
        if (foundDevices.isEmpty()) {
            loadBondedDevices();
        }
        for (BluetoothDevice device : foundDevices) {
            names.add(BluetoothUtils.getDeviceDisplayName(device));
            addresses.add(BluetoothUtils.serializeDevice(device));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Sélection d'un device");
        // The item names and foundDevices share indices, so the click index selects the matching
        // device.
        builder.setItems(names.toArray(new String[addresses.size()]),
          new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  BluetoothDevice device = foundDevices.get(which);
                  selectBluetoothDevice(device);
              }
          });
        AlertDialog alert = builder.create();
        deviceDialog = alert;
        alert.show();
        // the devices are shown, reset the ask show devices flag
        askToShowDevices = false;
        // and mark the dialog as displayed (restore dialog when necessary)
        dialogShowing = true;
    }

    /**
     * Re-selecting the stored device returns early, leaving dialogShowing, the HID flag and the
     * verification untouched. Any other choice stores it, enables scan-with-device and resets
     * verification.
     */
    private void selectBluetoothDevice(BluetoothDevice device)
    {
        String deviceName = BluetoothUtils.serializeDevice(device);
        String existingDeviceName = PreferenceStore.getBluetoothDevice(
            BaseApplication.getInstance());
        if (!TextUtils.isEmpty(existingDeviceName)) {
            if (existingDeviceName.compareTo(deviceName) == 0) {
                // re-setting the same device: nothing to do
                return;
            }
        }
        PreferenceStore.setBluetoothDevice(BaseApplication.getInstance(),
            deviceName);
        bluetoothDevicePref.setSummary(BluetoothUtils.getDeviceDisplayName(device));
        // the dialog is no longer showing
        dialogShowing = false;
        // show the remove option for the selected device
        updateRemovePref();
        // enable the scan-with-device option
        PreferenceStore.setScanWithDevice(BaseApplication.getInstance(), true);
        updateScanWithDevicePref();
        // determine if the device is of certain type
        boolean hid = BluetoothUtils.isAudioVideoDeviceByAddress(device.getAddress());
        PreferenceStore.setBluetoothDeviceHid(BaseApplication.getInstance(), hid);
        PreferenceStore.setBluetoothDeviceVerification(BaseApplication.getInstance(), false);
        // in case of such a device, take it through the verification step
        if (hid) {
            // Before API level R (Android 11) the alias is not read and a single space is passed
            // instead.
            String alias = " ";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                alias = device.getAlias();
            }
            BluetoothDeviceVerifyActivity.start(this.getActivity(), device.getName(),
                alias, device.getAddress());
        }
        else {
            // Non-HID devices need no verification, so only the verify entry is refreshed and it
            // ends up removed.
            updateVerifyPref();
        }
    }

    /**
     * Opens the chooser only if a device-entry click is still pending; otherwise it does nothing.
     */
    public void refreshBluetoothIfRequested()
    {
        if (askToShowDevices) {
            refreshBluetoothList();
        }
    }

}
