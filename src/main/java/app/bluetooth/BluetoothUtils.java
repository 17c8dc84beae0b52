/*
 * Wraps platform Bluetooth calls for lookups by device object or by address. Every address lookup
 * goes through getEnabledAdapter first, so it yields null or false while Bluetooth is off or
 * absent. Connection and device-class checks call device methods through reflection and read any
 * failure as false. serializeDevice writes a three-part " ¤ "-separated string of name, address
 * and alias, and extractDeviceName reads it back.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.core.BaseApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtils {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Calls BluetoothClass.doesClassMatch through reflection with the given code; any exception is
     * printed and becomes a non-match, so callers never see it.
     */
    private static boolean matchesDeviceClass(int i, BluetoothClass bluetoothClass) {
        try {
            Method declaredMethod = BluetoothClass.class.getMethod("doesClassMatch", new Class[]{Integer.TYPE});
            declaredMethod.setAccessible(true);
            return ((Boolean) declaredMethod.invoke(bluetoothClass, new Object[]{Integer.valueOf(i)})).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The alias exists only from API 30 (R); a null or empty alias, or an older platform, falls
     * back to the reported name.
     */
    public static String getDeviceDisplayName(BluetoothDevice bluetoothDevice) {
        String alias = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? bluetoothDevice.getAlias() : null;
        return TextUtils.isEmpty(alias) ? bluetoothDevice.getName() : alias;
    }

    /**
     * Takes a string built by serializeDevice and returns the alias, or the name when no alias is set.
     */
    public static String extractDeviceName(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // With exactly three parts, a non-empty alias other than a single space wins, otherwise
        // the name part is returned; any other part count returns the input unchanged. Example:
        // "Speaker ¤ ADDR ¤  " splits into Speaker, ADDR and a space, so Speaker is returned.
        String[] split = str.split(" ¤ ");
        if (split.length == 3) {
            str = split[0];
            String alias = split[2];
            if (!TextUtils.isEmpty(alias) && alias.compareTo(" ") != 0) {
                return alias;
            }
        }
        return str;
    }

    /**
     * Returns null when the service, the adapter or the enabled state is missing, so callers need
     * only one null check.
     */
    public static BluetoothAdapter getEnabledAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) BaseApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter != null && adapter.isEnabled()) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the adapter is unavailable or no bonded device reports
     * itself connected.
     */
    public static List<BluetoothDevice> getConnectedBondedDevices() {
        BluetoothAdapter enabledAdapter = getEnabledAdapter();
        List<BluetoothDevice> list2 = null;
        if (enabledAdapter != null) {
            for (BluetoothDevice next : enabledAdapter.getBondedDevices()) {
                if (isDeviceConnected(next)) {
                    if (list2 == null) {
                        list2 = new ArrayList<>();
                    }
                    list2.add(next);
                }
            }
        }
        return list2;
    }

    /**
     * A malformed non-empty address reaches getRemoteDevice, which throws
     * IllegalArgumentException.
     */
    public static BluetoothDevice getDeviceByAddress(String str) {
        BluetoothAdapter enabledAdapter = getEnabledAdapter();
        if (enabledAdapter == null || TextUtils.isEmpty(str)) {
            return null;
        }
        return enabledAdapter.getRemoteDevice(str);
    }

    public static String serializeDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(bluetoothDevice.getName());
        sb.append(" ¤ ");
        sb.append(bluetoothDevice.getAddress());
        sb.append(" ¤ ");
        // Below API 30 a single space fills the alias slot, which extractDeviceName treats as no
        // alias, so the string always has three parts.
        sb.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? bluetoothDevice.getAlias() : " ");
        return sb.toString();
    }

    /**
     * Any reflection failure, including a missing method, counts as not connected.
     */
    public static boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        try {
            return ((Boolean) bluetoothDevice.getClass().getMethod("isConnected", (Class[]) null).invoke(bluetoothDevice, (Object[]) null)).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isAudioVideoDevice(BluetoothDevice bluetoothDevice) {
        // A null BluetoothClass makes the reflective call throw, which reads as false.
        return matchesDeviceClass(3, bluetoothDevice.getBluetoothClass());
    }

    public static boolean isAudioVideoDeviceByAddress(String str) {
        BluetoothAdapter enabledAdapter = getEnabledAdapter();
        if (enabledAdapter == null) {
            return false;
        }
        BluetoothDevice remoteDevice = enabledAdapter.getRemoteDevice(str);
        if (remoteDevice != null) {
            return isAudioVideoDevice(remoteDevice);
        }
        return false;
    }

    public static boolean isBondedConnectedByAddress(String str) {
        BluetoothAdapter enabledAdapter = getEnabledAdapter();
        if (enabledAdapter == null) {
            return false;
        }
        Set<BluetoothDevice> bondedDevices = enabledAdapter.getBondedDevices();
        if (bondedDevices == null) {
            return false;
        }
        // Exact, case-sensitive address comparison; only bonded devices are checked, so an
        // unbonded address always gives false.
        for (BluetoothDevice next : bondedDevices) {
            if (next.getAddress().compareTo(str) == 0 && isDeviceConnected(next)) {
                return true;
            }
        }
        return false;
    }
}
