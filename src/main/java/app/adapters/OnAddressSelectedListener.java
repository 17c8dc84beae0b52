/*
 * Callback for AddressAdapter, receiving the address of the row the user tapped.
 */
package app.adapters;

import com.c2s.formlib.data.GeolocationAddressResult;

public interface OnAddressSelectedListener {
    void onAddressSelected(GeolocationAddressResult address);
}
