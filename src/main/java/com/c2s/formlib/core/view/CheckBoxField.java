/*
 * Boolean form field view shown as a checkbox, in a vertical or horizontal layout chosen by the
 * CheckBoxDesc. When the view is writable, each toggle clears the field's focus and commits
 * through the BoolField updater. For formula evaluation it reports its checked state as a result
 * of type 8. It reports Filled whatever the state.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.form.field.BaseField;
import app.form.field.BoolField;
import app.form.field.FillState;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.CheckBoxDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

public class CheckBoxField extends BaseFieldView
{
	private CheckBox checkBox;

	public CheckBoxField(Context context, BaseField field)
	{
		super(context, field);
		boolean vertical = ((CheckBoxDesc) field.getDesc()).isVertical;
		LayoutInflater.from(context).inflate(vertical ? LayoutRes.widget_checkbox_v3 : LayoutRes.widget_checkbox_h3, this);
		applyDefaultLayout();

		initLabel(ResourceIds.Checkbox3Label);
		initHelpIcon(ResourceIds.Checkbox3Help);
		initRequiredIndicator(ResourceIds.Checkbox3Required);
		initImportanceIcon(ResourceIds.Checkbox3Icon);

		checkBox = (CheckBox) findViewById(ResourceIds.Checkbox3Value);

		// Must run after checkBox is looked up, because setReadOnly dereferences it.
		setReadOnly(isEffectivelyReadOnly());
	}

	private void bindCheckListener()
	{
		CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				field.clearFocus();
				((BoolField) field).getUpdater().commit(true);
			}
		};

		// setOnCheckedChangeListener replaces any earlier listener, so repeated setReadOnly(false)
		// calls do not stack commits.
		checkBox.setOnCheckedChangeListener(checkedChangeListener);
	}

	public boolean isChecked()
	{
		return checkBox.isChecked();
	}

	@Override
	public OperatorResult getOperatorResult()
	{
		OperatorResult aReturn = null;
		// Both branches build the same type 8 result and only EvalResult differs; for example, a
		// checked box gives true.
		if (isChecked())
		{
			aReturn = new OperatorResult();
			aReturn.EvalResult = true;
			aReturn.EvalResultType = 8;
		} else
		{
			aReturn = new OperatorResult();
			aReturn.EvalResult = false;
			aReturn.EvalResultType = 8;
		}

		return aReturn;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public FillState getFillState()
	{
		return FillState.Filled;
	}

	@Override
	public void validate()
	{
		checkBox.requestFocus();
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
				if (repeatCount-- <= 0)
				{
					checkBox.clearAnimation();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		checkBox.startAnimation(animation);
	}

	// Setters
	public void setChecked(Boolean checked)
	{
		// Null maps to unchecked. If the state actually changes and the listener is bound, this
		// also triggers a commit.
		checkBox.setChecked(checked == null ? false : checked);
	}

	@Override
	public void setReadOnly(boolean readOnly)
	{
		if (readOnly)
		{
			// Disabling does not detach a listener bound earlier, so a later setChecked still
			// commits.
			checkBox.setEnabled(false);
		} else
		{
			checkBox.setEnabled(true);
			bindCheckListener();
		}
	}
}
