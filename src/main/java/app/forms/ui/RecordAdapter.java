/*
 * Lists FormHistorySummary records. Each row shows the stringExtract as title, the formatted edit
 * time, and userUpn as subtitle. setRecords replaces the list and redraws, and a null list gives
 * zero rows. A tap passes the record to the listener's onHistoryClicked.
 */
package app.forms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import listeners.ActivityListener;
import items.FormHistorySummary;
import resources.R;
import util.DateUtils;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {
    private List<FormHistorySummary> records;
    private LayoutInflater inflater;
    private ActivityListener listener;

    public RecordAdapter(Context context, ActivityListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, int position) {
        // A null record is not bound, so the recycled holder keeps its previous texts and click
        // handler.
        FormHistorySummary item = records.get(position);
        if (item != null) {
            holder.bind(item, listener);
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.record_item, parent, false);
        RecordViewHolder holder = new RecordViewHolder(itemView);
        return holder;
    }

    /**
     * The list is kept by reference and not copied, so later changes to it appear only after
     * another notify call.
     */
    public void setRecords(List<FormHistorySummary> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (records != null) {
            return this.records.size();
        }
        return 0;
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView subtitleView;

        public RecordViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.recordItemTitle);
            this.dateView = (TextView) view.findViewById(R.id.recordItemDate);
            this.subtitleView = (TextView) view.findViewById(R.id.recordItemSubtitle);
        }

        public void bind(final FormHistorySummary record, final ActivityListener listener) {
            this.titleView.setText(record.stringExtract);
            // A record with no editedAt gets the current time written into the record object
            // itself. Later binds of that record then show the same moment and not a new one.
            if (record.editedAt == null) {
               record.editedAt = Calendar.getInstance().getTime();
            }
            String dateString = DateUtils.formatDateTimeYy(record.editedAt);
            this.dateView.setText(dateString);
            // userUpn is shown as it is, with no formatting or null check.
            this.subtitleView.setText(record.userUpn);

            // The record captured here is the same object that may have just received a filled-in
            // editedAt, so the listener sees that value too.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onHistoryClicked(record);
                }
            });

        }
    }
}
