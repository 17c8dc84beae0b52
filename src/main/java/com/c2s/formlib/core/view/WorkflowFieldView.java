/*
 * Holds the child views of one workflow step in a container that is shown or hidden with the
 * enabled state. The constructor inflates the layout, binds views, keeps the step descriptor and
 * overrides the default layout. bind lets an outside TextView act as the required indicator and
 * refreshes it right away.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.form.field.BaseField;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.StepWKFDesc;

public class WorkflowFieldView extends ContainerView {

    private LinearLayout container;
    private Resources resources;
    private StepWKFDesc stepDesc;

    public WorkflowFieldView(Context context, BaseField item) {
        super(context,  item);
        LayoutInflater.from(context).inflate(LayoutRes.o0, this);
        bindViews();

        container = (LinearLayout) findViewById(ResourceIds.Z1);
        resources = getResources();
        stepDesc = (StepWKFDesc) getDescriptor();

        applyDefaultLayout();
    }


    @Override
    protected void applyDefaultLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        setPadding(4, 4, 4, 4);
        setLayoutParams(params);
    }

    public void bind(TextView textView) {
        // Replaces the inherited indicator reference, so later required-state updates go to the
        // given TextView.
        this.requiredIndicator = textView;
        updateRequiredIndicator();
    }

    @Override
    public void setEnabled(boolean isVisible){
        super.setEnabled(isVisible);
        if (isVisible) {
            container.setVisibility(View.VISIBLE);
            View childAt = container.getChildAt(0);
            if (childAt != null)
                childAt.requestFocus();
        }
        else
            container.setVisibility(View.GONE);
    }


    @Override
    public void setReadOnly(boolean isReadOnly) {
        super.setReadOnly(isReadOnly);
    }
}
