/*
 * Shows the JSON text passed in its intent as a list: onCreate finds the views, reads the text and
 * calls bindData, which parses it and picks a branch. When the JSON holds the workflow key, it
 * shows a workflow title, a state line and a HistoryAdapter list; otherwise, when it holds the
 * prefilled data key, it hides the state line and lists each prefilled field with a
 * SummaryAdapter. The close button ends the activity.
 */
package com.c2s.quickconnectapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.crashlog.CrashLogger;
import app.formdata.FormFieldValue;
import app.formdata.PrefilledInboxItem;
import app.forms.ui.HistoryAdapter;
import app.forms.ui.SummaryAdapter;

import com.c2s.formlib.core.FormWorkflowManager;
import com.c2s.formlib.data.WorkflowData;
import com.c2s.quickconnectapp.database.converter.ObjectNodeConverter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;

/**
 * Dialog displaying serialized item data
 */
public class DialogItemDataActivity extends QuickConnectBaseActivity implements View.OnClickListener {

    /**
     * Component class tag for logging operations
     */
    private static final String TAG = CrashLogger.classTag(DialogItemDataActivity.class);

    /**
     * Serialized data passed through the intent
     */
    private String serializedData;

    private RecyclerView itemList;
    private Button button;
    private TextView headerText;
    private TextView detailText;

    private HistoryAdapter adapter;
    /**
     * Set only in the workflow branch of bindData; stays null for prefilled data or text that does
     * not parse.
     */
    private WorkflowData workflowData;

    /**
     * Main method to navigate to this activity
     * @param context Context of the caller, used to start activity
     * @param serializedData The serialized item data
     */
    public static void start(Context context, String serializedData) {
        Intent intent = new Intent(context, DialogItemDataActivity.class);
        intent.putExtra("key_serialized_data", serializedData);
        context.startActivity(intent);
    }

    /**
     * Bind data either in meta data branch or prefilled data branch
     */
    private void bindData() {
        // When the converter returns null, the views keep their layout defaults and the list gets
        // no adapter.
        ObjectNode serializedDataNode = ObjectNodeConverter.stringToObjectNode(serializedData);
        if (serializedDataNode != null) {
            if (serializedDataNode.has(FormWorkflowManager.workflowKey)) {
                // Meta data branch
                JsonNode workflowDataNode = serializedDataNode.get(FormWorkflowManager.workflowKey);
                // The workflow node is turned back into JSON text for FormWorkflowManager to parse
                // into WorkflowData.
                workflowData = FormWorkflowManager.parseWorkflowData(workflowDataNode.toString());

                headerText.setText(getString(AppStrings.workflow_data_title));

                // A state matching none of the four constants leaves this empty, so the detail
                // line shows only the label and a space.
                String state = "";
                if (workflowData.currentWorkflowState == FormWorkflowManager.WORKFLOW_STATE_END) {
                    state = getString(AppStrings.workflow_state_end);
                } else if (workflowData.currentWorkflowState == FormWorkflowManager.WORKFLOW_STATE_PAUSED) {
                    state = getString(AppStrings.workflow_state_paused);
                } else if (workflowData.currentWorkflowState == FormWorkflowManager.WORKFLOW_STATE_BACK) {
                    state = getString(AppStrings.workflow_state_back);
                } else if (workflowData.currentWorkflowState == FormWorkflowManager.WORKFLOW_STATE_SENT) {
                    state = getString(AppStrings.workflow_state_sent);
                }

                // For a paused workflow this gives the label text, a space, then the paused text.
                state = getString(AppStrings.workflow_state_label) + " " + state;
                detailText.setText(state);

                adapter = new HistoryAdapter(this);
                adapter.setWorkflow(workflowData);

                itemList.setAdapter(adapter);
                itemList.setLayoutManager(new LinearLayoutManager(this));
                itemList.setHasFixedSize(true);
            } else {
                // Prefilled data branch

                detailText.setVisibility(View.GONE);

                // Without the prefilled key nothing more is bound: the header keeps its layout
                // text and the list stays empty.
                if (serializedDataNode.has(PrefilledInboxItem.PREFILLED_DATA_KEY)) {
                    // Update header text
                    headerText.setText(getString(AppStrings.prefilled_data_title));

                    // One row for each prefilled field: its name and its value.
                    List<FormFieldValue> fields = new ArrayList<>();
                    // One row per field, in the order the node's fields() iterator yields them.
                    Iterator<Map.Entry<String, JsonNode>> values = serializedDataNode.get(PrefilledInboxItem.PREFILLED_DATA_KEY).fields();
                    while (values.hasNext()) {
                        Map.Entry<String, JsonNode> value = values.next();
                        FormFieldValue field = new FormFieldValue();
                        field.fieldName = value.getKey();
                        // Scalars use their plain text, so the string "abc" shows as abc and the
                        // number 5 as 5; objects and arrays show as JSON text, such as {"a":1}.
                        field.fieldValue = value.getValue().isValueNode() ? value.getValue().asText() : value.getValue().toString();
                        fields.add(field);
                    }
                    SummaryAdapter summaryAdapter = new SummaryAdapter(this);
                    summaryAdapter.setFields(fields);
                    itemList.setAdapter(summaryAdapter);
                    itemList.setLayoutManager(new LinearLayoutManager(this));
                }
            }
        }
    }

    /**
     * Button click handler
     * @param view View on which the event was fired
     */
    @Override
    public void onClick(View view) {
        // Only the close button ends the activity; clicks reported from any other view do nothing.
        if (view.getId() == IdRes.close_button) { // Close Button
            finish();
        }
    }

    /**
     * (Activity method) Called when the activity is initially loaded. This is where we load the UI and set up the views
     * @param savedInstanceState Instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_dialog_item_data);

        // Looked up before bindData runs, because bindData writes to these views.
        itemList = findViewById(IdRes.item_list);
        button = findViewById(IdRes.close_button);
        headerText = findViewById(IdRes.header_text);
        detailText = findViewById(IdRes.detail_text);

        // Read before bindData, which parses this field.
        serializedData = getIntent().getStringExtra("key_serialized_data");

        bindData();

        button.setOnClickListener(this);
    }
}
