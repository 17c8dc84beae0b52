/*
 * A RecyclerView adapter over notification targets, showing each target's text and a remove
 * button. The listener is the layout passed in, when that layout implements
 * NotificationTargetListener. A tap on remove hands the target to the listener rather than
 * removing it here. The list is created on the first addTarget or replaced by setTargets, and each
 * add or remove refreshes the whole list. Read-only mode hides the remove buttons.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.c2s.formlib.core.NotificationTargetListener;
import com.c2s.formlib.data.NotificationTarget;

import java.util.ArrayList;
import java.util.List;

import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

public class NotificationTargetAdapter extends RecyclerView.Adapter<NotificationTargetAdapter.TargetViewHolder> {
    /**
     * Null until the first addTarget or setTargets. Binding, the count, containsTarget and
     * removeTarget treat null as empty, while getTargets returns it as null.
     */
    List<NotificationTarget> targets;
    private Context context;
    private NotificationTargetListener listener;
    private LayoutInflater inflater;
    private boolean readOnly = false;

    public NotificationTargetAdapter(LinearLayout linearLayout) {
        context = linearLayout.getContext();
        inflater = LayoutInflater.from(context);
        if (linearLayout instanceof NotificationTargetListener)
            listener = (NotificationTargetListener) linearLayout;
    }

    public void addTarget(NotificationTarget notificationTarget) {
        if (targets == null)
            targets = new ArrayList<>();

        // A target already present by equals is ignored and causes no refresh.
        if (!targets.contains(notificationTarget)) {
            targets.add(notificationTarget);
            notifyDataSetChanged();
        }
    }

    public List<NotificationTarget> getTargets() {
        return targets;
    }

    /**
     * Matches on the exact target text through compareTo, so case matters, unlike addTarget and
     * removeTarget, which use equals.
     */
    public boolean containsTarget(String target) {
        if (targets == null || targets.size() == 0)
            return false;

        for (NotificationTarget item : targets) {
            if (item.target.compareTo(target) == 0)
                return true;
        }

        return false;
    }

    @Override
    public void onBindViewHolder(TargetViewHolder holder, int position) {
        if (targets == null) {
            return;
        }

        NotificationTarget target = targets.get(position);
        if (target != null)
            holder.bind(target, listener);
    }

    @Override
    public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes.notificationTargetItem, parent, false);
        return new TargetViewHolder(view);
    }

    /**
     * Returns false without refreshing when the list is null, empty, or lacks the target.
     */
    public boolean removeTarget(NotificationTarget notificationTarget) {
        if (targets == null || targets.size() <= 0 || !targets.contains(notificationTarget))
            return false;

        targets.remove(notificationTarget);
        notifyDataSetChanged();
        return true;
    }

    /**
     * Stores the given list itself, so later adds and removes change the caller's list.
     */
    public void setTargets(List<NotificationTarget> targets) {
        this.targets = targets;
        notifyDataSetChanged();
    }

    /**
     * Refreshes only on a real change, which rebinds every row so each shows or hides its remove
     * button.
     */
    public void setReadOnly(boolean readOnly) {
        if (readOnly != this.readOnly) {
            this.readOnly = readOnly;
            notifyDataSetChanged();
        }
    }

    /**
     * An inner class, so bind reads the adapter's current readOnly flag.
     */
    class TargetViewHolder extends RecyclerView.ViewHolder {

        ImageView removeButton;
        TextView textView;

        public TargetViewHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(ResourceIds.targetName);
            removeButton = (ImageView) view.findViewById(ResourceIds.removeTargetButton);
        }

        /**
         * In read-only mode the earlier click handler stays on the hidden button. A null listener
         * makes taps do nothing.
         */
        public void bind(final NotificationTarget target, final NotificationTargetListener listener) {
            if (removeButton != null) {
                if (readOnly) {
                    removeButton.setVisibility(View.GONE);
                } else {
                    removeButton.setVisibility(View.VISIBLE);
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null)
                                listener.onNotificationTarget(target);
                        }
                    });
                }
            }
            textView.setText(target.target);
        }
    }

    @Override
    public int getItemCount() {
        return (targets != null) ? targets.size() : 0;
    }
}
