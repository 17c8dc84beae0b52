/*
 * Lists EquipmentSummary entries as key and value rows. The code is the key, and the title is the
 * value unless it equals the code. setLabels replaces the list and redraws, and a null or empty
 * list gives no rows. A tap passes the item to the listener's onLabelClicked.
 */
package app.forms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listeners.ActivityListener;
import items.EquipmentSummary;
import resources.R;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
    private List<EquipmentSummary> labels;
    private LayoutInflater inflater;
    private ActivityListener listener;

    public LabelAdapter(Context context, ActivityListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final LabelViewHolder holder, int position) {
        EquipmentSummary item = labels.get(position);
        if (item != null) {
            // bind sets the texts and the click handler first. The lines after it then set both
            // texts again, so the comparison here decides what the value view finally shows. For
            // example, code "X1" with title "X1" leaves the value empty, while title "Pump" shows
            // "Pump". item.code must not be null, since equals is called on it.
            holder.bind(item, listener);
            holder.keyView.setText(item.code);
            if (!item.code.equals(item.title)) {
                holder.valueView.setText(item.title);
            } else {
                holder.valueView.setText("");
            }
        }
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.label_item, parent, false);
        LabelViewHolder holder = new LabelViewHolder(itemView);
        return holder;
    }

    public void setLabels(List<EquipmentSummary> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 before setLabels is called. An empty list also gives 0, the same as
        // its size.
        if ((labels != null) && (labels.size() > 0)) {
            return labels.size();
        }
        return 0;
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView keyView;
        public TextView valueView;

        public LabelViewHolder(View view) {
            super(view);
            this.keyView = (TextView) view.findViewById(R.id.labelItemKey);
            this.valueView = (TextView) view.findViewById(R.id.labelItemValue);
        }

        public void bind(final EquipmentSummary item, final ActivityListener listener) {
            keyView.setText(item.code);
            if (!keyView.equals(item.title)) {
                valueView.setText(item.title);
            } else {
                valueView.setText("");
            }

            // The handler is set on the whole row on every bind, so a recycled row reports the
            // item it shows now.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLabelClicked(item);
                }
            });
        }
    }
}
