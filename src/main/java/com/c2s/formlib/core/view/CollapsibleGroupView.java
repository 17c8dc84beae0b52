/*
 * Builds a form group whose children sit in a panel that a toggle icon can hide or show, with a
 * summary row next to it. The constructor inflates the group layout into this view and sets up the
 * label, help, required and importance decorations. It then collapses a collapsible group or
 * expands a plain one. setExpandedState and collapseAll share the toggle icon, its content
 * description and the panel visibility. The expanded field holds what the next click will request,
 * so clicks alternate between open and closed, while reset collapses the group and onBindComplete
 * opens it.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import app.form.field.BaseField;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.GroupDesc;
import com.c2s.formlib.model.items.ImportanceLevel;
import com.c2s.formlib.model.style.DefaultClasses;
import com.c2s.formlib.model.style.LabelAlign;
import com.c2s.formlib.model.style.StyleClass;

public class CollapsibleGroupView extends ContainerView implements View.OnClickListener {

    private ImageView toggleIcon;
    private GroupDesc groupDesc;
    // value handed to setExpandedState on the next click of the toggle icon
    private boolean expanded = true;
    private Resources resources;
    private LinearLayout childrenLayout;
    private LinearLayout resumeLayout;

    public CollapsibleGroupView(Context context, BaseField field) {
        super(context, field);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.view_group, this);
        ImportanceLevel importance = this.field.getFieldDesc().importance;
        resources = getResources();
        bindViews();
        this.resumeLayout = this.findViewById(ResourceIds.group_resume);
        groupDesc = (GroupDesc) getDescriptor();
        toggleIcon = (ImageView) this.findViewById(ResourceIds.group_toggle);
        childrenLayout = (LinearLayout) this.findViewById(ResourceIds.group_children);

        // Only collapsible groups get a click listener; a plain group's icon is hidden further
        // down and never reacts.
        if (groupDesc.isCollapsable == true) {
            toggleIcon.setContentDescription("closed");
            toggleIcon.setOnClickListener(this);
        }
        if (DefaultClasses.DEFAULT_STYLE == null) {
            new StyleClass().labelalign = LabelAlign.center;
        }
        applyDefaultLayout();

        initLabel(ResourceIds.group_label);
        initHelpIcon(ResourceIds.group_help);
        initRequiredIndicator(ResourceIds.required_indicator);
        initImportanceIcon(ResourceIds.group_importance);
        if (groupDesc.isCollapsable == false) {
            toggleIcon.setVisibility(View.GONE);
            this.setViewGroupVisibility(VISIBLE);
        }



        // setPadding takes raw pixels: collapsible groups get 7 on the left and right and 10 on
        // top, plain groups get none, and the bottom is always 0.
        int xPadding = groupDesc.isCollapsable ? 7 : 0;
        int yPadding = groupDesc.isCollapsable ? 10 : 0;
        groupView.setPadding(xPadding,
                yPadding, xPadding,
                0);
        // Collapsing here goes through collapseAll rather than setExpandedState, so expanded keeps
        // its initial true and the first click opens the group.
        if (groupDesc.isCollapsable) {
            this.collapseAll();
        }
        else {
            this.setExpandedState(true);
        }

    }

    /**
     * Hides the children panel and shows the collapsed icon. It first recurses into any direct
     * child views that are themselves collapsible groups, so nested groups close too. The summary
     * row stays visible only when getResume returns non-empty text.
     */
    private void collapseAll() {
        if (this.getChildCount() > 0) {
            for (int i = 0; i < this.getChildCount(); i++) {
                if (this.getChildAt(i) instanceof CollapsibleGroupView) {
                    CollapsibleGroupView child = (CollapsibleGroupView) this.getChildAt(i);
                    child.collapseAll();
                }
            }
        }
        Drawable plusDrawable = ResourcesCompat.getDrawable(resources, DrawableRes.ic_group_collapsed, null);
        toggleIcon.setImageDrawable(plusDrawable);
        toggleIcon.setContentDescription("closed");
        this.setViewGroupVisibility(GONE);
        resumeLayout.setVisibility(TextUtils.isEmpty(getResume()) ? GONE : VISIBLE);
    }

    /**
     * For true, shows the expanded icon, the panel and the summary row; for false, defers to
     * collapseAll. expanded is then set to the opposite of the request, so after opening, the next
     * click passes false and closes the group.
     */
    private void setExpandedState(boolean toExpanded) {
        if (toExpanded) {
            Drawable minusDrawable = ResourcesCompat.getDrawable(resources, DrawableRes.ic_group_expanded, null);
            toggleIcon.setImageDrawable(minusDrawable);
            toggleIcon.setContentDescription("opened");
            this.setViewGroupVisibility(VISIBLE);
            resumeLayout.setVisibility(VISIBLE);
        }
        else {
            this.collapseAll();
        }
        expanded = !toExpanded;
    }

    @Override
    public void onBindComplete() {
        setExpandedState(true);
    }

    @Override
    public void reset() {
        // toggleIcon is null until the constructor looks it up, so a reset before that skips the
        // collapse and only runs the parent reset.
        if (toggleIcon != null) {
            setExpandedState(false);
        }
        super.reset();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.group_toggle) {
            setExpandedState(expanded);
        }
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        // The read-only flag is not used here; the group only refreshes.
        refresh();
    }

    @Override
    public void setVisibility(int visibility) {
        // The icon follows the group's visibility only for collapsible groups, so a plain group's
        // icon stays gone when the group is shown again.
        if (toggleIcon != null && groupDesc.isCollapsable) {
            toggleIcon.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }


}
