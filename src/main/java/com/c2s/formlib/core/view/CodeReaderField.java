/*
 * Form view for a code-reader field: the value comes from a barcode or QR scan rather than typing,
 * and is shown in a non-editable text box with search and clear buttons. The search button asks
 * the host, which must be a ViewFactory Activity, to open a scan service with this field as
 * listener. Values arrive through setValue, which also updates which result views are visible. The
 * clear button wipes the value and referenced values, then commits. The text and the
 * search-running flag are saved in a Bundle that wraps the parent's state, so they survive
 * recreation.
 */
package com.c2s.formlib.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callbacks.ActivityBinder;
import app.callbacks.ViewFactory;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.crashlog.CrashLogger;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

import com.c2s.formlib.model.items.CodeReaderDesc;
import com.c2s.formlib.model.items.ImportanceLevel;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

public class CodeReaderField extends BaseFieldView implements View.OnClickListener

{
	// Variables d'instances
	private LinearLayout animatedLayout;
	private LinearLayout resultLayout;
	private ImageView loadingImage;
	private ImageButton searchButton;
	private ImageButton clearButton;
	private EditText editText;
	/**
	 * Only ever set to false in this class; setReadOnly shows the clear button when it is true.
	 */
	private boolean clearVisible;
	private TextWatcher commitWatcher;

	private final String searchRunningKey = "KEY_SEARCH_IS_RUNNING";
	private final String codeReaderTextKey = "KEY_TEXT_CODE_READER";
	/**
	 * Mirrors the loading indicator's visibility so onSaveInstanceState can persist it.
	 */
	private boolean searchRunning;

	public CodeReaderField(Context context, BaseField field)
	{
		super(context, field);
		CodeReaderDesc codereader = (CodeReaderDesc) field.getDesc();
		ImportanceLevel importance = codereader.importance;
		LayoutInflater.from(context).inflate(LayoutRes.widget_codereader, this);
		applyDefaultLayout();
		initLabel(ResourceIds.CodeReaderLabel);
		initHelpIcon(ResourceIds.CodeReaderHelp);
		initRequiredIndicator(ResourceIds.Checkbox3Required);
		initImportanceIcon(ResourceIds.CodeReaderIcon);

		searchButton = (ImageButton) findViewById(ResourceIds.SearchButton);
		editText = (EditText) findViewById(ResourceIds.SearchResult);
		clearButton = (ImageButton) findViewById(ResourceIds.ClearButton);
		resultLayout = (LinearLayout) findViewById(ResourceIds.SearchResultLayout);
		loadingImage = (ImageView) findViewById(ResourceIds.SearchLoading);
		animatedLayout = (LinearLayout) findViewById(ResourceIds.CodeReaderLayout);

		String defaultValue = field.getDesc().defaultValue;
		if (!TextUtils.isEmpty(defaultValue))
		{
			CrashLogger.getInstance().logNotice(className, "mResult.setText" + defaultValue);
			editText.setText(defaultValue);
		}

		editText.setFocusable(false);// non modifiable par frappe clavier

		// INVISIBLE keeps the indicator's space reserved when equipment search is enabled; GONE
		// removes it otherwise.
		loadingImage.setVisibility(codereader.searchEquipment ? View.INVISIBLE : View.GONE);

		// Called last, after every child view is looked up, since setReadOnly uses the buttons and
		// the text box.
		setReadOnly(isEffectivelyReadOnly());
	}

	/**
	 * An empty value hides the text box, its layout and the clear button. A value shows the first
	 * two, and shows the clear button only when the view is writable.
	 */
	private void updateClearVisibility()
	{
		if (TextUtils.isEmpty(editText.getText().toString()))
		{
			clearButton.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
		} else
		{
			editText.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
			if (!isEffectivelyReadOnly())
				clearButton.setVisibility(View.VISIBLE);
			else
				clearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * setText("") also fires the text watcher when one is bound, so a commit(false) happens before
	 * the final commit(true).
	 */
	private void clearSearch()
	{
		editText.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		clearButton.setVisibility(View.GONE);

		field.setReferencedValues(null);
		FieldData data = field.getData();
		// The instanceof test also skips a null data object.
		if (data instanceof FieldData)
		{
			// reset to an empty string value
			((FieldData) data).setForcedValue("", field);
		}
		editText.setText("");
		clearVisible = false;

		// commit current value in updater
		field.getUpdater().commit(true);
	}

	private void launchBarcodeScanner()
	{
		Context c = getContext();
		if (c instanceof ViewFactory)
		{
			field.registerResultListener();

			ViewFactory viewfactory = (ViewFactory) c;
			ActivityBinder activitybinder = viewfactory.createView(0);
			// The host context must also be an Activity, since it is cast to one here.
			activitybinder.attachTo((Activity) c);

			clearVisible = false;

			activitybinder.bindListener(field);
			// The field's hashCode is used as the item id here and, inside a repeatable, as the
			// dialog key.
			activitybinder.selectItem(field.hashCode());
			// fields inside a repeatable use the dialog variant of the service
			String svc = "svc_qrcode";
			String key = null ;
			// Example: a field inside a repeatable with hashCode 1234 calls showAlert with
			// "svc_qrcode_in_dialog" and "1234"; any other field calls it with "svc_qrcode" and
			// null.
			if(field.getParentRepeatable() != null)
			{
				svc = "svc_qrcode_in_dialog";
				key = ""+field.hashCode();
			}
			activitybinder.showAlert(svc,key);
		} else
		{
			// A host that is not a ViewFactory only gets a log entry, and no scan starts.
			CrashLogger.getInstance().logInfo(className, "Activity Host n'autorise pas la lecture de code barre");
		}
	}

	// Public functions

	@Override
	public OperatorResult getOperatorResult()
	{
		// Yields a string result of type 7; the text is replaced by an empty string until the
		// field reports it is ready for search.
		String val = this.editText.getText().toString();
		if (!((app.form.field.CodeReaderField) field).isReadyForSearch())
			val = "";

		OperatorResult or = new OperatorResult();
		or.EvalResultType = 7;
		or.EvalResult = val;
		return or;
	}

	public String getSelectedValue()
	{
		return this.editText.getText().toString();
	}

	@Override
	public FillState getFillState()
	{
		// A null text box counts as Empty.
		return this.editText != null && !TextUtils.isEmpty(this.editText.getText().toString()) ? FillState.Filled : FillState.Empty;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == ResourceIds.SearchButton)
		{
			launchBarcodeScanner();
		} else if (v.getId() == ResourceIds.ClearButton)
		{
			clearSearch();
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle) // implicit null check
		{
			final Bundle bundle = (Bundle) state;
			searchRunning = bundle.getBoolean(searchRunningKey, false);
			String text = bundle.getString(codeReaderTextKey);
			if (!TextUtils.isEmpty(text))
			{
				editText.setText(text);
				updateClearVisibility();
			}
			// The parent's own state is unwrapped from the bundle so super receives what it saved,
			// not the wrapper.
			state = bundle.getParcelable("superState");
			// Restores the loading indicator and restarts its animation if a search was running.
			setImgLoadingVisible(searchRunning);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		final Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putBoolean(searchRunningKey, searchRunning);
		// An absent text box is saved as an empty string, which the restore step skips.
		bundle.putString(codeReaderTextKey, editText != null ? editText.getText().toString() : "");
		return bundle;
	}

	@Override
	public void validate()
	{
		animatedLayout.requestFocus();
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
					animatedLayout.clearAnimation();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		animatedLayout.startAnimation(animation);
	}

	public void setError(String message)
	{
		if (editText != null)
		{
			editText.setText(message);
			CrashLogger.getInstance().logNotice(className, "mResult.setText" + message);
			editText.setTextColor(Color.RED);
			editText.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hiding uses INVISIBLE, so an indicator that began as GONE keeps its space after a call with
	 * false. The background must be an AnimationDrawable for the start call.
	 */
	public void setImgLoadingVisible(boolean visible)
	{
		searchRunning = visible;
		loadingImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		if (visible)
		{
			((AnimationDrawable) loadingImage.getBackground()).start();
		}
	}

	@Override
	public void setReadOnly(boolean readOnly)
	{
		// Read-only hides both buttons but leaves the text box and any value visible.
		if (readOnly)
		{
			searchButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
		} else
		{
			searchButton.setVisibility(View.VISIBLE);
			editText.setHint(StringRes.hint_code_reader);
			searchButton.setOnClickListener(this);
			clearButton.setOnClickListener(this);
			if (clearVisible)
				clearButton.setVisibility(View.VISIBLE);
			// Each call with false replaces the previous watcher. It commits with false, while
			// clearSearch commits with true.
			editText.removeTextChangedListener(commitWatcher);
			editText.addTextChangedListener(commitWatcher = new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// commit current value in updater
					((app.form.field.CodeReaderField) field).getUpdater().commit(false);
				}
			});
		}
	}

	/**
	 * Data that is not StringFieldData leaves the text untouched, but visibility is still
	 * recomputed.
	 */
	public void setValue(FieldData data)
	{
		if (editText != null)
		{
			if (data instanceof StringFieldData)
			{
				StringFieldData stringData = (StringFieldData) data;
				editText.setText(stringData.Value);
				CrashLogger.getInstance().logNotice(className, "mResult.setText" + stringData.Value);
			}
		}
		updateClearVisibility();
	}

	/**
	 * A null editText only skips the update. In both setValue overloads, a bound text watcher
	 * commits the new text.
	 */
	public void setValue(String result)
	{
		if (editText != null)
		{
			editText.setText(result);
		}
		updateClearVisibility();
	}
}
