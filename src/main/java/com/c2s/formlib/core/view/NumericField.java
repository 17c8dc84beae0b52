/*
 * Form view for a numeric field: a single-line text box that accepts signed decimal input, in a
 * vertical or horizontal layout chosen by the NumericDesc. While the view is writable, a text
 * watcher commits every edit through the numeric field's updater. Going read-only disables the box
 * and removes that watcher. For formulas the text is parsed to a double and reported as a type 2
 * result, or null when it is empty or fails to parse. setText commits on its own only in the
 * read-only case, where no watcher is bound.
 */
package com.c2s.formlib.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import app.form.field.BaseField;
import app.form.field.FillState;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import util.NumberConverter;

import com.c2s.formlib.model.items.NumericDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

public class NumericField extends BaseFieldView
{
    private EditText editText;
    private TextWatcher textWatcher;

    @SuppressLint("ClickableViewAccessibility")
	public NumericField(Context context, BaseField field)
    {
        super(context, field);
        NumericDesc numeric = (NumericDesc)field.getDesc();
        boolean vertical = numeric.isVertical;
        LayoutInflater.from(context).inflate(vertical ? LayoutRes.textbox_v3 : LayoutRes.textbox_h3, this);
        editText = (EditText)findViewById(ResourceIds.TextBox3Value);
        applyDefaultLayout();
        initLabel(ResourceIds.TextBox3Label);
        initHelpIcon(ResourceIds.TextBox3Help);
        initRequiredIndicator(ResourceIds.TextBox3Required);
        initImportanceIcon(ResourceIds.TextBox3Icon);
        makeBold(editText);
 		// The default value is set before setReadOnly binds the watcher, so it does not trigger a
 		// commit.
 		if(!TextUtils.isEmpty(numeric.defaultValue))
        	editText.setText(numeric.defaultValue);
        editText.setLines(1);
        // The sign and decimal flags let the keyboard offer a minus sign and a decimal point, as
        // in -12.5.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setSingleLine(true);

        setReadOnly(isEffectivelyReadOnly());
    }

    private void bindTextWatcher()
    {
        // This null check and the null reset in setReadOnly(true) together decide when a new
        // watcher may be created.
        if (textWatcher != null)
            return;
        textWatcher = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // commit current value in updater
                ((app.form.field.NumericField)field).getUpdater().commit(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };

        this.editText.addTextChangedListener(textWatcher);
    }

    @Override
    public OperatorResult getOperatorResult()
    {
        String text = this.editText.getText().toString();
        // Empty text yields null rather than a zero result.
        if (TextUtils.isEmpty(text))
            return null;

        try
        {
            OperatorResult opresult = new OperatorResult();
            // Any exception thrown by the converter is caught below and turned into null.
            opresult.EvalResult = NumberConverter.parseDouble(text);
            opresult.EvalResultType = 2;
            return opresult;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public String getText()
    {
        return this.editText.getText().toString();
    }

    @Override
    public void reset()
    {
        // When the view is writable, the bound watcher fires on this and commits the empty value.
        this.editText.setText("");
    }

    @Override
    public FillState getFillState()
    {
        // Any character counts, so a lone "-" is Filled even though getOperatorResult may return
        // null for it.
        return this.editText.getText().length() > 0? FillState.Filled : FillState.Empty;
    }

    @Override
    public void validate()
    {
        this.editText.requestFocus();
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
                // Counts down from 5, so the shake is cleared on the sixth repeat callback.
                if (this.repeatCount-- <= 0)
                {
                    NumericField.this.editText.clearAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        this.editText.startAnimation(animation);
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        if (readOnly)
        {
            this.editText.setEnabled(false);
            this.editText.removeTextChangedListener(textWatcher);
            // Cleared so the next setReadOnly(false) passes bindTextWatcher's null check and adds
            // a watcher again.
            textWatcher = null;
        }
        else
        {
            this.editText.setEnabled(true);
            // addTextChangedListener adds rather than replaces, so bindTextWatcher keeps at most
            // one watcher attached.
            bindTextWatcher();
        }
    }

    // Setter
    public void setText(String text)
    {
        editText.setText(text);

        // A read-only box has no watcher, so the new text is committed here explicitly; when the
        // view is writable, the watcher already commits it.
        if (isEffectivelyReadOnly())
            // commit current value in updater
            ((app.form.field.NumericField)field).getUpdater().commit(true);
    }

}
