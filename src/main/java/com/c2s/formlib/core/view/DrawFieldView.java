/*
 * Shows a drawing attachment field built on the image-flow view. The constructor sets Draw mode,
 * wires the label and required indicator, and binds the inherited views. onClick checks the
 * form-wide limit before the per-field limit, and starts drawing only if neither is reached.
 * Subclasses replace initView and drawMode to change the layout and the mode.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.form.field.AttachmentField;
import app.form.field.BaseField;
import app.form.field.DrawFieldItem;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

/**
 * A tap on the add button starts drawing on the DrawFieldItem, unless an attachment limit is reached.
 */
public class DrawFieldView extends ImageFlowFieldView {

    /**
     * Protected so that subclasses can override the Draw default after this constructor runs.
     */
    protected DrawMode drawMode;

    public DrawFieldView(Context context, BaseField item) {
        super(context, item);
        drawMode = DrawMode.Draw;
        initLabel(ResourceIds.U);
        initRequiredIndicator(ResourceIds.m4);
        bindViews();
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.H, this);
    }

    @Override
    public void onClick(View view) {
        // Only the add button reacts, and the cast assumes the field is both an AttachmentField
        // and a DrawFieldItem.
        if (view.getId() == ResourceIds.image_flow_add_button) {
            AttachmentField fieldItem = (AttachmentField) field;

            String alertMessage = null;
            // The form-wide limit takes priority. Its message formats the allowed count into the
            // string, for example 10 gives a message naming 10 attachments.
            if (fieldItem.getFormManager().isMaxAttachmentReachedForForm()) {
                int allowedAttachmentNumber = fieldItem.getFormManager().getNbMaxAttachmentForForm();
                alertMessage  = String.format(getContext().getString(StringRes.i), allowedAttachmentNumber);
            }
            else if (fieldItem.isMaxAttachmentsReached()) {
                alertMessage = getContext().getString(StringRes.h);
            }
            if(alertMessage != null) {
                Toast.makeText(getContext(), alertMessage, Toast.LENGTH_LONG).show();
            }else{
                //get focus on this field
                view.requestFocus();
                ((DrawFieldItem) field).startDraw();

            }

        }
    }

    /**
     * A null bitmap leaves the thumbnail's current visibility and image unchanged.
     */
    public void setThumbDefault(Bitmap bitmap) {
        ImageView thumb = (ImageView) findViewById(ResourceIds.I4);
        if (bitmap != null) {
            thumb.setVisibility(View.VISIBLE);
            thumb.setImageBitmap(bitmap);
        }

    }
}
