/*
 * Shows a list of ChoiceItem entries in a RecyclerView, one row per item, with the item's formName
 * as the row text. The list arrives through setChoices, which redraws every row, and the row count
 * stays zero until that call. A click on a row's container is passed to the ActivityListener that
 * the constructor took from the Context it was given.
 */
package app.forms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listeners.ActivityListener;
import items.ChoiceItem;
import resources.R;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {
    private List<ChoiceItem> choices;
    private final LayoutInflater inflater;
    /**
     * Set only when the Context passed to the constructor implements ActivityListener, otherwise
     * it stays null. Each bind receives it as it is.
     */
    private ActivityListener listener;

    public ChoiceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        if (context instanceof ActivityListener) {
            this.listener = (ActivityListener) context;
        }
    }

    @Override
    public void onBindViewHolder(final ChoiceViewHolder holder, int position) {
        // A null entry is not bound, so the recycled holder keeps the text and click handler from
        // its last use.
        ChoiceItem item = choices.get(position);
        if (item != null) {
            holder.bind(item, listener);
        }
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // so that the layout params of the XML root still apply.
        View itemView = inflater.inflate(R.layout.choice_item, parent, false);
        return new ChoiceViewHolder(itemView);
    }

    public void setChoices(List<ChoiceItem> choices) {
        // The list is kept by reference, so later changes to it appear only after another notify
        // call.
        this.choices = choices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (choices != null) {
            return choices.size();
        }
        return 0;
    }

    public class ChoiceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        RelativeLayout container;

        public ChoiceViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.choiceItemName);
            iconView = (ImageView) view.findViewById(R.id.choiceItemIcon);
            container = (RelativeLayout) view.findViewById(R.id.choiceItemContainer);
        }

        public void bind(final ChoiceItem choice, final ActivityListener listener) {
            this.nameView.setText(choice.formName);
            // A new listener is set on every bind, so a click reports the item this recycled
            // holder shows now and not one it showed earlier.
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onChoiceClicked(choice);
                }
            });
        }
    }
}
