/*
 * Tracks the device position for a form by registering a LocationListener with the Android
 * location service and keeping the latest fix as Coordinates. The constructor logs a warning when
 * neither fine nor coarse permission is granted, then calls accept(this), so the provider is its
 * own ValueListener. Each location update reaches onValueChanged, which overwrites the coordinates
 * that getCoordinates returns. subscribe registers for network and GPS updates when those
 * providers are enabled, and it runs again when GPS is turned on later. unsubscribe removes the
 * registration and drops the callback. The FieldContainer methods are empty, so the provider adds
 * no view.
 */
package com.c2s.formlib.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.data.Coordinates;

import app.core.BaseApplication;
import app.crashlog.LoggerRegistry;
import app.resources3.StringRes;

public class LocationProvider implements FieldContainer, ValueListener {
    /**
     * Set to true only at the end of a successful subscribe, and back to false by unsubscribe when
     * a listener exists.
     */
    private boolean subscribed;
    private LocationListener locationListener;
    /**
     * Null until onValueChanged first runs.
     */
    private Coordinates coordinates;
    /**
     * Receives each raw Location. The constructor sets it to this provider and unsubscribe clears
     * it.
     */
    private ValueListener callback;
    private final String tag = getClass().getSimpleName();
    /**
     * Minimum time between updates, 10000 ms (10 s). The distance threshold passed with it is 0,
     * so only time throttles updates.
     */
    private final int minUpdateIntervalMs;
    private FormManager formManager;

    public LocationProvider( FormManager formManager) {
        this.minUpdateIntervalMs = 10000;
        this.formManager = formManager;
        // A result other than PERMISSION_GRANTED means denied; the warning is logged only when
        // both fine and coarse are denied.
        if (ContextCompat.checkSelfPermission(formManager.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.formManager.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LoggerRegistry.getLogger().warn(this.tag, this.formManager.getActivity().getResources().getString(StringRes.locationPermissionDenied));
        }
        // Subscribes at once. The boolean result is ignored, so with no permission the coordinates
        // simply stay null.
        accept(this);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void addTo(ViewGroup viewGroup) {
    }

    /**
     * Granting either fine or coarse location is enough to return true.
     */
    public boolean checkPermissions() {
        if (ContextCompat.checkSelfPermission(formManager.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(formManager.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.formManager.getShowAskPermission();
            return false;
        }
        return true;
    }

    public Coordinates getCoordinates() {
        return this.coordinates;
    }

    public boolean subscribe() {
        // A repeat call removes the old registration first, so the same provider is not registered
        // twice.
        if (this.subscribed) {
            // unsubscribe() clears the callback; keep it across the re-subscription
            ValueListener currentCallback = this.callback;
            unsubscribe();
            this.callback = currentCallback;
        }
        // Built before the permission check, so even a call that returns false replaces the stored
        // listener.
        this.locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onLocationChanged(Location location) {
                // Null after unsubscribe, so any update still in flight is dropped.
                if (LocationProvider.this.callback != null) {
                    LocationProvider.this.callback.onValueChanged(location);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (!TextUtils.isEmpty(provider) && provider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
                    return;
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                // A GPS provider that was off during subscribe was skipped. Re-subscribing adds
                // it, and subscribe's own unsubscribe keeps the network registration from being
                // doubled.
                if (!TextUtils.isEmpty(provider) && provider.compareTo(LocationManager.GPS_PROVIDER) == 0) {
                    LocationProvider.this.subscribe();
                }
            }
        };
        LocationManager locationManager =  (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Same either-one rule as checkPermissions. Permission is requested only when the form
        // manager allows asking, and 777 is the request code handed to the activity's permission
        // result.
        if (ContextCompat.checkSelfPermission(this.formManager.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.formManager.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (this.formManager.getShowAskPermission()) {
                ActivityCompat.requestPermissions(this.formManager.getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 777);
            }
            return false;
        }
        LoggerRegistry.getLogger().info(this.tag, "Abonnement aux events du location manager");
        // Both providers share one listener, so when both are on, their fixes interleave and the
        // last one wins. If neither is enabled, nothing is registered, yet subscribed still
        // becomes true.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minUpdateIntervalMs, 0.0f, this.locationListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minUpdateIntervalMs, 0.0f, this.locationListener);
        }
        this.subscribed = true;
        return true;
    }

    @Override
    public boolean accept(ValueListener valueListener) {
        // subscribe keeps this new callback across its internal unsubscribe and returns the
        // result.
        this.callback = valueListener;
        return subscribe();
    }

    @Override
    public void onValueChanged(Object value) {
        // The cast expects a Location, which the listener above always sends. Any other type
        // throws ClassCastException.
        Location location = (Location) value;
        LoggerRegistry.getLogger().info(this.tag, location.getLatitude() + ";" + location.getLongitude());
        this.coordinates = new Coordinates(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void setValue(Object value) {
    }

    public void unsubscribe() {
        LoggerRegistry.getLogger().info(this.tag, "Désabonnement aux events du location manager");
        // removeUpdates drops both providers at once because they share this listener.
        if (this.locationListener != null) {
            ((LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this.locationListener);
            this.subscribed = false;
        }
        // Cleared even without a listener. A later subscribe not made through accept leaves
        // updates with no receiver, so coordinates stop changing.
        this.callback = null;
    }

    @Override
    public void clear() {
    }
}
