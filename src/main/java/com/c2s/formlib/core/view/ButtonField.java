/*
 * Form view made of one command button, labelled from the field description, with a status line
 * beneath it. setError and setResume only store text, and refresh decides what the status line
 * shows, so they take effect at the next refresh. Clicks go to whatever listener
 * setPluginClickListener installs. setReadOnly is overridden with an empty body, so the base
 * read-only handling is not applied.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import app.form.field.BaseField;
import app.resources3.AnimRes;
import app.resources3.ColorRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import util.StringHelper;

public class ButtonField extends BaseFieldView
{
	private TextView statusView;
	private String errorText;
	private String resumeText;
	private Button button;

	public ButtonField(Context context, BaseField field)
	{
		super(context, field);
		LayoutInflater.from(context).inflate(LayoutRes.widget_button_v3, this);
		button = (Button) findViewById(ResourceIds.Button3Command);
		statusView = (TextView) findViewById(ResourceIds.Button3Status);

		if (this.button != null && field.getDesc() != null)
		{
			// The label is HTML: it is converted to styled text and its trailing whitespace is
			// trimmed before display.
			button.setText(BaseFieldView.trimTrailingWhitespace(StringHelper.fromHtml(field.getDesc().label)));
		}
	}

	@Override
	public void validate()
	{
		button.requestFocus();
		final Animation animation = AnimationUtils.loadAnimation(getContext(), AnimRes.shake);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			private int repeatCount = 5;

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				// Post-decrement from 5 means the first five repeat callbacks pass and the sixth,
				// seeing 0, clears the shake.
				if (repeatCount-- <= 0)
				{
					button.clearAnimation();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		button.startAnimation(animation);
		super.validate();
	}

	@Override
	public void refresh()
	{
		getVisible();
		// Statuts
		if (!TextUtils.isEmpty(errorText) || !TextUtils.isEmpty(resumeText))
		{
			this.statusView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(errorText))
			{
				statusView.setText(errorText);
				statusView.setTextColor(getResources().getColor(ColorRes.c_error));
			} else
			{
				statusView.setText(resumeText);
				statusView.setTextColor(getResources().getColor(ColorRes.c_success));
			}
		} else
		{
			statusView.setVisibility(View.GONE);
		}
		super.refresh();
	}

	// Public Functions

	public void setError(String errorMessage)
	{
		this.errorText = errorMessage;
	}

	public void setPluginClickListener(OnClickListener listener)
	{
		button.setOnClickListener(listener);
	}

	@Override
	public void setReadOnly(boolean readOnly)
	{
	}

	public void setResume(String resume)
	{
		this.resumeText = resume;
	}
}
