/*
 * Lists ConnectionItem entries. Each row shows the item's stringExtract, its editedAt time
 * formatted by DateUtils, and a status icon chosen from dataState and transferState. setItems
 * replaces the list and redraws every row; until it is called there are no rows and countCreated
 * returns 0. A tap calls the listener's onEntryAction with false, and a long press on an eligible
 * row calls it with true. countCreated scans the same list the rows are drawn from, so its result
 * follows the last setItems.
 */
package app.forms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.c2s.formlib.model.Form;

import java.util.List;

import listeners.ActivityListener;
import items.ConnectionItem;
import resources.R;
import util.DateUtils;

public class FormEntryAdapter extends RecyclerView.Adapter<FormEntryAdapter.EntryViewHolder> {
    private List<ConnectionItem> items;
    private LayoutInflater inflater;

    private ActivityListener listener;

    public FormEntryAdapter(Context context, ActivityListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Counts the items whose formId equals the argument and whose dataState is 1. For example,
     * three items for "A" with states 1, 2 and 1 give 2. Neither item.formId nor the argument may
     * be null, because String.compareTo throws on null.
     */
    public int countCreated(String formId) {
        int numFormCreated = 0;
        if (items != null) {
            for (int i=0; i < items.size(); i++) {
                ConnectionItem item = items.get(i);

                // state 1: created
                if (item.formId.compareTo(formId) == 0) {
                    if (item.dataState  == 1) {
                        numFormCreated += 1;
                    }
                }
            }
        }

        return numFormCreated;
    }

    @Override
    public void onBindViewHolder(final EntryViewHolder holder, int position) {
        // A null entry is skipped, so the holder keeps its previous title, date, icon and
        // listeners.
        ConnectionItem item = items.get(position);
        if (item != null) {
            holder.bind(item, listener);
        }
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.form_entry_item, parent, false);
        EntryViewHolder holder = new EntryViewHolder(itemView);

        return holder;
    }

    public void setItems(List<ConnectionItem> connectionItems) {
        // The list is kept by reference, so countCreated and the rows see any later change made to
        // it by the caller.
        this.items = connectionItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return this.items.size();
        }

        return 0;
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public ImageView iconView;

        public EntryViewHolder(View view) {
            super(view);

            this.titleView = (TextView) view.findViewById(R.id.entryItemTitle);
            this.dateView = (TextView) view.findViewById(R.id.entryItemDate);
            this.iconView = (ImageView) view.findViewById(R.id.entryItemIcon);

        }



        public void bind(final ConnectionItem item, final ActivityListener listener) {
            this.titleView.setText(item.stringExtract);

            // editedAt goes through the same DateUtils formatter that the history and record lists
            // use, so dates look alike across these screens.
            String dateString = DateUtils.formatDateTimeYy(item.editedAt);
            this.dateView.setText(dateString);

            // The branches are checked in order. A state 1 item always shows "created", even when
            // transferState is 2 or 3. Only state 2 with transferState 4 (accepted by the server) shows the validated icon.
            boolean showIcon = false;
            if (item.dataState == 1) {
                this.iconView.setBackgroundResource(R.drawable.created_icon);
                this.iconView.setContentDescription("created");
                showIcon = true;
            } else if (item.dataState == 2
                    && item.transferState == 4) {

                this.iconView.setBackgroundResource(R.drawable.validated_icon);
                this.iconView.setContentDescription("validated");
                showIcon = true;
            } else if ((item.dataState == 2 && item.transferState == 1)
                    || item.transferState == 2 || item.transferState == 3) {
                // This branch also catches transferState 2 or 3 for any dataState other than 1.
                // For example, dataState 3 with transferState 2 still shows tosend.
                this.iconView.setBackgroundResource(R.drawable.tosend_icon);
                this.iconView.setContentDescription("tosend");
                showIcon = true;
            }

            // Any combination not matched above hides the icon, for example dataState 2 with
            // transferState 0. GONE means it takes no space. Visibility is set on every bind so
            // that a recycled holder does not keep an earlier VISIBLE.
            this.iconView.setVisibility(showIcon?View.VISIBLE:View.GONE);

            // Every row gets a tap handler whatever its state, and the false argument tells a tap
            // apart from a long press.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEntryAction(item, false);
                }
            });

            // The long-click listener is only set for state 2; other states get it cleared. Workflow forms get it
            // cleared, so a long press does nothing for them.
            if (item.dataState == 2) {
                if(item.formType != Form.FORMTYPE_WORKFLOW) {
                    this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onEntryAction(item, true);
                            // Returning true consumes the long press, so the tap listener does not
                            // also fire for the same gesture.
                            return true;
                        }
                    });
                } else {
                    // The handler is cleared explicitly because holders are recycled. A row that
                    // once held an eligible item would otherwise keep its old long-press handler.
                    this.itemView.setOnLongClickListener(null);
                }
            } else {
                this.itemView.setOnLongClickListener(null);
            }

        }
    }
}
