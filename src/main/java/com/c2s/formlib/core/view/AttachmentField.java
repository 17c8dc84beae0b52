/*
 * Photo attachment field view that inflates the photo widget into itself and passes button clicks
 * to the underlying PhotoField. A click first checks the form-wide attachment limit, then the
 * per-field limit. If either limit is reached, it shows a message through ErrorNotifier and does
 * nothing else. Otherwise the add button starts an image pick and the take-photo button starts a
 * photo capture. setReadOnly either hides the take-photo button or shows it and wires it to this
 * view.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import notify.ErrorNotifier;
import app.form.field.BaseField;
import app.form.field.PhotoField;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

public class AttachmentField extends ImageFlowFieldView
{
	public AttachmentField(Context context, BaseField field)
	{
		super(context, field);
		bindViews();
	}

	@Override
	protected void initView(Context context)
	{
		LayoutInflater.from(context).inflate(LayoutRes.widget_photofield, this);
	}

	@Override
	public void onClick(View v)
	{
		String alert = null ;
		PhotoField photofield = (PhotoField) field;
		if(photofield.getFormManager().isMaxAttachmentReachedForForm())
		{
			int max = photofield.getFormManager().getNbMaxAttachmentForForm();
			// The form-wide message takes the maximum as its format argument; the per-field
			// message takes none.
			alert = String.format(getContext().getString(StringRes.msg_max_attachments_for_form), max) ;
		}
		else
		if(photofield.isMaxAttachmentsReached())
			alert = getContext().getString(StringRes.msg_max_attachments_for_field);

		if(alert != null)
		{
			ErrorNotifier.showMessage(getContext(), this.className, alert);
			return ;
		}

		if (v.getId() == ResourceIds.image_flow_add_button)
		{
			((PhotoField) field).pickImage();
		} else if (v.getId() == ResourceIds.PhotoTaker)
		{
			((PhotoField) field).takePhoto();
		}
	}

	@Override
	public void setReadOnly(boolean readOnly)
	{
		super.setReadOnly(readOnly);

		View takePhotoButton = findViewById(ResourceIds.PhotoTaker);
		if (readOnly)
		{
			takePhotoButton.setVisibility(View.GONE);
		} else
		{
			takePhotoButton.setVisibility(View.VISIBLE);
			takePhotoButton.setOnClickListener(this);
		}
	}
}
