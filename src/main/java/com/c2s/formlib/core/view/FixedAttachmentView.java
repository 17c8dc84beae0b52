/*
 * Shows an image-flow attachment field in its own layout, wiring the label, help, required and
 * importance widgets. It binds the inherited flow container and horizontal scroll view that the
 * base class works with.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.form.field.BaseField;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.ImportanceLevel;

public class FixedAttachmentView extends ImageFlowFieldView {

    public FixedAttachmentView(Context context, BaseField item) {
        super(context, item);
        ImportanceLevel importance = field.getDescriptor().importance;
        // Lets the whole field take focus by touch, so it can act as a focus target.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        applyDefaultLayout();

        initLabel(ResourceIds.U);
        initHelpIcon(ResourceIds.V);
        initRequiredIndicator(ResourceIds.m4);


        initImportanceIcon(ResourceIds.W);
        flowContainer = (LinearLayout) findViewById(ResourceIds.u1);
        // Routes focus changes of the thumbnail row to this view's inherited focus handling.
        flowContainer.setOnFocusChangeListener(this);
        scrollView = (HorizontalScrollView) findViewById(ResourceIds.F3);

    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.I, this);

    }


}
