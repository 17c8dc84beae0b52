/*
 * Shows one row per field, with the field name in one text view and its displayValue in the other.
 * setFields replaces the list and redraws every row.
 */
package app.forms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.formdata.FormFieldValue;
import resources.R;

/**
 * Lists the name and displayed value of each field of an equipment, or of an inbox item's prefilled
 * data.
 */
public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.FieldViewHolder> {
    /**
     * Null until setFields is first called, and setFields may also store null. The list is held by
     * reference, so later changes to it appear only after another setFields call.
     */
    private List<FormFieldValue> fields;
    private final LayoutInflater inflater;

    public SummaryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setFields(List<FormFieldValue> fields) {
        this.fields = fields;
        notifyDataSetChanged();
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FieldViewHolder(inflater.inflate(R.layout.label_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        FormFieldValue field = fields.get(position);
        holder.keyView.setText(field.fieldName);
        holder.valueView.setText(field.displayValue());
    }

    @Override
    public int getItemCount() {
        // Reports zero rows for a null list, so onBindViewHolder never reads from it.
        return fields != null ? fields.size() : 0;
    }

    public static class FieldViewHolder extends RecyclerView.ViewHolder {
        final TextView keyView;
        final TextView valueView;

        FieldViewHolder(View view) {
            super(view);
            keyView = view.findViewById(R.id.labelItemKey);
            valueView = view.findViewById(R.id.labelItemValue);
        }
    }
}
