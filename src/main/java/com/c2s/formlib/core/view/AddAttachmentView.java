/*
 * Handles taps on the add button of an attachment field. It asks the form's manager whether the
 * form-wide attachment limit is hit, then asks the field whether its own limit is hit, and shows
 * the matching message in a long toast. The file picker opens only when neither limit is reached.
 * The constructor runs the parent constructor before bindViews, and initView inflates the
 * attachment layout into this view.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.form.field.AttachmentField;
import app.form.field.BaseField;
import app.form.field.FilePickerItem;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

public class AddAttachmentView extends ImageFlowFieldView {
    public AddAttachmentView(Context context, BaseField field) {
        super(context, field);
        bindViews();
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.addAttachmentField, this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == ResourceIds.image_flow_add_button) {
            AttachmentField attachmentField = (AttachmentField) field;

            // Null means no limit applies. The form-wide check runs first, so its message wins
            // when both limits are reached.
            String message = null;
            if (attachmentField.getFormManager().isMaxAttachmentReachedForForm()) {
                int max = attachmentField.getFormManager().getNbMaxAttachmentForForm();
                message = String.format(this.getContext().getString(StringRes.maxAttachmentsForForm), max);
            } else if (attachmentField.isMaxAttachmentsReached()) {
                message = this.getContext().getString(StringRes.maxAttachmentsReached);
            }

            if (message == null) {
                ((FilePickerItem) field).openFilePicker();
            } else {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
