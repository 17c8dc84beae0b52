/*
 * Shows the historical steps of one WorkflowData, one row for each HistoricalStepData in its
 * historicalStepDataList. setWorkflow swaps in the whole workflow and redraws. A null workflow, a
 * null list or an empty list each give zero rows. Each row shows the step label converted from
 * HTML to plain text, the author, the formatted edit time, and an icon for the step state.
 */
package app.forms.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.c2s.formlib.core.FormWorkflowManager;
import com.c2s.formlib.data.HistoricalStepData;
import com.c2s.formlib.data.WorkflowData;

import resources.R;
import util.DateUtils;
import util.StringHelper;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private WorkflowData workflow;
    private LayoutInflater inflater;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        // Reached only while getItemCount is positive, so both workflow and its list are non-null
        // here.
        HistoricalStepData step = workflow.historicalStepDataList.get(position);
        if (step != null) {
            holder.bind(step);
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.history_steps_item, parent, false);
        return new HistoryViewHolder(itemView);
    }

    public void setWorkflow(WorkflowData workflow) {
        this.workflow = workflow;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The null checks keep the count at zero before setWorkflow is called or when the workflow
        // has no step list. The size test adds nothing beyond what size alone returns.
        if ((workflow != null) && (workflow.historicalStepDataList != null)
                && (workflow.historicalStepDataList.size() > 0)) {
            return workflow.historicalStepDataList.size();
        }
        return 0;
    }

    
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView stepLabelView;
        public TextView authorView;
        public TextView dateView;
        public ImageView iconView;

        public HistoryViewHolder(View view) {
            super(view);

            stepLabelView = (TextView) view.findViewById(R.id.stepLabelView);
            authorView = (TextView) view.findViewById(R.id.authorView);
            dateView = (TextView) view.findViewById(R.id.dateView);
            iconView = (ImageView) view.findViewById(R.id.iconView);
        }

        public void bind(final HistoricalStepData item) {
            // editedAtDate is formatted with the same DateUtils call that the entry and record
            // lists use.
            String subLabel = DateUtils.formatDateTimeYy(item.editedAtDate);

            String stepLabel = "";
            // A null or empty label is shown as "" and is not passed to htmlToPlainText.
            if (!TextUtils.isEmpty(item.stepLabel)) {
                stepLabel = StringHelper.htmlToPlainText(item.stepLabel);
            }

            stepLabelView.setText(stepLabel);
            authorView.setText(item.author);
            dateView.setText(subLabel);


            // Any other stepState sets no background, so the icon keeps whatever this holder last
            // showed.
            if (item.stepState == FormWorkflowManager.STATE_DONE) {
                iconView.setBackgroundResource(R.drawable.step_done_icon);
            } else if (item.stepState == FormWorkflowManager.STATE_WAITING) {
                iconView.setBackgroundResource(R.drawable.step_wait_icon);
            } else if (item.stepState == FormWorkflowManager.STATE_IN_PROGRESS) {
                iconView.setBackgroundResource(R.drawable.step_inprogress_icon);
            }

        }
    }
}
