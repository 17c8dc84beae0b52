package app.forms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.TodoState;

/**
 * Shows the states a to-do task can take, the state of the task on screen highlighted.
 */
public class TaskPageAdapter extends RecyclerView.Adapter<TaskPageAdapter.StateViewHolder> {
    private final LayoutInflater inflater;
    private int taskStatus = -1;

    public TaskPageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void updateTaskStatus(int status) {
        this.taskStatus = status;
        // Rebinds every row, since the highlight can move from any row to any other.
        notifyDataSetChanged();
    }

    @Override
    public StateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StateViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(StateViewHolder holder, int position) {
        // Position indexes values() directly; getItemCount returns values().length, so positions
        // stay in range.
        TodoState state = TodoState.values()[position];
        holder.labelView.setText(state.name());
        holder.itemView.setSelected(state.getCode() == taskStatus);
        // The matching row is fully opaque and the others are dimmed to 0.4.
        holder.labelView.setAlpha(state.getCode() == taskStatus ? 1f : 0.4f);
    }

    @Override
    public int getItemCount() {
        return TodoState.values().length;
    }

    public static class StateViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;

        StateViewHolder(View view) {
            super(view);
            // text1 is the TextView id inside simple_list_item_1.
            labelView = view.findViewById(android.R.id.text1);
        }
    }
}
