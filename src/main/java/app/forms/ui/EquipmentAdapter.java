/*
 * Keeps the full list of document references and a filtered copy that the RecyclerView actually
 * shows. setDocuments replaces the full list and reapplies the last filter, filter rebuilds the
 * shown copy, and getItemCount and onBindViewHolder read only from that copy. Tapping a row hands
 * its document to the listener's onDocumentSelected.
 */
package app.forms.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.formdata.DocumentRef;
import listeners.ActivityListener;
import resources.R;

/**
 * Lists the documents of an equipment, filtered on a document id; a tap reports the document
 * through onDocumentSelected.
 */
public class EquipmentAdapter extends RecyclerView.Adapter<EquipmentAdapter.DocumentViewHolder> {
    private final LayoutInflater inflater;
    private final ActivityListener listener;
    /**
     * Never null: setDocuments swaps a null argument for an empty list, so the loop in filter is
     * always safe to run. The given list is held by reference.
     */
    private List<DocumentRef> documents = new ArrayList<>();
    /**
     * Row positions index this list, so it must be rebuilt before the adapter is notified.
     */
    private final List<DocumentRef> shown = new ArrayList<>();
    /**
     * Last id passed to filter, null until the first call; setDocuments reapplies it so a new list
     * keeps the current filtering.
     */
    private String filter;

    public EquipmentAdapter(Context context, ActivityListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setDocuments(List<DocumentRef> documents) {
        this.documents = documents != null ? documents : new ArrayList<DocumentRef>();
        filter(filter);
    }

    /**
     * Keeps the document whose id is the given one (the one just transferred), ignoring case; an
     * empty id keeps them all.
     */
    public void filter(String documentId) {
        filter = documentId;
        shown.clear();
        for (DocumentRef document : documents) {
            // For example, filter "ab12" keeps a document whose documentId is "AB12". A document
            // with a null documentId is kept only when the filter is null or empty.
            if (TextUtils.isEmpty(documentId) || documentId.equalsIgnoreCase(document.documentId)) {
                shown.add(document);
            }
        }
        // Refreshes the whole list because any number of rows may appear or disappear.
        notifyDataSetChanged();
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentViewHolder(inflater.inflate(R.layout.record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        final DocumentRef document = shown.get(position);
        holder.titleView.setText(document.documentTitle);
        holder.nameView.setText(document.documentName);
        // The listener is set on every bind, so a recycled holder reports the document now at this
        // position rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDocumentSelected(document);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    public static class DocumentViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView nameView;

        DocumentViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.recordItemTitle);
            nameView = view.findViewById(R.id.recordItemSubtitle);
        }
    }
}
