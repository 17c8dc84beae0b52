/*
 * Lists cached field values over a list passed in by the caller, each row showing a value and a
 * remove icon. How a value is shown depends on the listener. For an ActionFieldView the stored
 * JSON is parsed as field data and the first action value's display string is used; otherwise
 * semicolons become line breaks. Tapping remove drops the item from the shared list, refreshes,
 * then passes the removed value to the listener.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.c2s.formlib.core.view.ActionFieldView;
import com.c2s.formlib.core.view.ValueListener2;
import com.c2s.formlib.data.CacheFieldData;
import com.c2s.formlib.model.itemsdata.ActionFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;

import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import json.JsonMapperProvider;

public class CacheFieldAdapter extends ArrayAdapter<CacheFieldData> {

    private LayoutInflater inflater;
    private ValueListener2 listener;
    private ArrayList<CacheFieldData> items;

    public CacheFieldAdapter(Context context, ArrayList<CacheFieldData> data, ValueListener2 listener) {
        // The layout id given to super is not the one getView inflates. Counts and items come from
        // the items field, not from ArrayAdapter's store.
        super(context, LayoutRes.autoCompleteItem);

        this.items = data;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * A null or empty value gives an empty string. Text that fails to parse as JSON is shown raw.
     * Parsed data that isn't action field data, or that has no values, gives an empty string.
     */
    private String formatValue(CacheFieldData data) {
        if (TextUtils.isEmpty(data.value))
            return "";

        TypeReference<FieldData> fieldDataTypeReference = new TypeReference<FieldData>() {
        };
        try {
            FieldData origin = JsonMapperProvider.getMapper().readValue(data.value, fieldDataTypeReference);
            if (origin instanceof ActionFieldData) {
                ActionFieldData actionField = (ActionFieldData) origin;

                if (actionField.Value != null && !actionField.Value.isEmpty())
                    return actionField.Value.get(0).asDisplayString(null);
            }
        } catch (IOException e1) {
            return data.value;
        }
        return "";
    }

    /**
     * Returns null instead of throwing when there is no list or the index is past its end.
     */
    @Override
    public CacheFieldData getItem(int index) {
        if (items != null && items.size() > index)
            return items.get(index);
        return null;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null)
                view = this.inflater.inflate(LayoutRes.cacheFieldItem, parent, false);

            // A null item makes the value read throw; the catch blocks below print the error and
            // return the row unfilled.
            final CacheFieldData data = getItem(position);

            TextView text = view.findViewById(ResourceIds.cacheValue);
            ImageView removeImage = view.findViewById(ResourceIds.removeCacheValue);

            String value = data.value;
            // With any other listener, a stored "a;b" displays as two lines, "a" and "b".
            if (listener instanceof ActionFieldView)
                value = formatValue(data);
            else if (value != null)
                value = value.replace(";", "\n");

            text.setText(value);

            removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the item bound to this row, changing the caller's list
                    // directly, before the listener is told.
                    if (!items.remove(data))
                        return;
                    notifyDataSetChanged();

                    listener.onValueRemoved(data.value);
                }
            });

            return view;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
