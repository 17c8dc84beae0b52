/*
 * Shows geolocation address results as list rows, each with a display name, a city and a country,
 * and reports a tapped row to the listener given at construction. Callers push a whole result set
 * through setAddresses, which replaces the adapter's rows and refreshes the list. getView then
 * binds each row from the adapter's own items.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.c2s.formlib.data.GeolocationAddressResult;

import java.util.List;

import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

public class AddressAdapter extends ArrayAdapter<GeolocationAddressResult> {

    private OnAddressSelectedListener listener;
    private LayoutInflater inflater;
    /**
     * Kept alongside the adapter's own item store; getView reads rows through getItem, not from
     * this field.
     */
    private List<GeolocationAddressResult> addresses;

    public AddressAdapter(Context context, OnAddressSelectedListener listener) {
        super(context, LayoutRes.addressItem);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setAddresses(List<GeolocationAddressResult> addresses) {
        this.addresses = addresses;
        // The new set replaces the rows shown, as addAll alone would append to them.
        this.clear();
        this.addAll(addresses);
        notifyDataSetChanged();
    }

    /**
     * Reuses the recycled row when one is given and inflates a new one only otherwise. A null city
     * or country shows as an empty string, while the display name is set as it is.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(LayoutRes.addressItem, parent, false);

        final GeolocationAddressResult address = getItem(position);

        TextView name = view.findViewById(ResourceIds.addressName);
        TextView city = view.findViewById(ResourceIds.addressCity);
        TextView country = view.findViewById(ResourceIds.addressCountry);

        String cityText = address.city;
        String countryText = address.country;

        name.setText(address.displayName);
        city.setText(cityText != null ? cityText : "");
        country.setText(countryText != null ? countryText : "");

        // The handler captures this row's address, so each rebind replaces it with the current
        // item. A null listener makes taps do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onAddressSelected(address);
            }
        });

        return view;
    }
}
